/*
 * Stand-in for the fragment model event of the maker's Markush library
 * (com.beldetia.markush.editor.model.events), which can't be had.
 */
package com.beldetia.markush.editor.model.events;

import java.util.EventObject;

import com.beldetia.markush.editor.model.GuiFragmentModel;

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
