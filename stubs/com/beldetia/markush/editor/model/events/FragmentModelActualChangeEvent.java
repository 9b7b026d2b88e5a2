/*
 * Stand-in for the structure change event of the maker's Markush library
 * (com.beldetia.markush.editor.model.events), which can't be had.
 */
package com.beldetia.markush.editor.model.events;

import com.beldetia.markush.editor.model.GuiFragmentModel;

/**
 * Tells that the Markush structure of the model changed.
 */
public class FragmentModelActualChangeEvent extends FragmentModelEvent {

    public FragmentModelActualChangeEvent(GuiFragmentModel source) {
        super(source);
    }
}
