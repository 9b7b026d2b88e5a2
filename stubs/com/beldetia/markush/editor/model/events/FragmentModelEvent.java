/*
 * Stand-in for the fragment model event of the maker's Markush library
 * (com.beldetia.markush.editor.model.events), which can't be had.
 */
package com.beldetia.markush.editor.model.events;

import com.beldetia.markush.editor.model.GuiFragmentModel;

import java.util.EventObject;

/**
 * An event of a {@link GuiFragmentModel}.
 */
public class FragmentModelEvent extends EventObject {

    public FragmentModelEvent(GuiFragmentModel source) {
        super(source);
    }

    @Override
    public GuiFragmentModel getSource() {
        return (GuiFragmentModel) super.getSource();
    }
}
