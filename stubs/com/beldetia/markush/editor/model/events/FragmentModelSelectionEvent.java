/*
 * Stand-in for the selection event of the maker's Markush library
 * (com.beldetia.markush.editor.model.events), which can't be had.
 */
package com.beldetia.markush.editor.model.events;

import com.beldetia.markush.editor.model.GuiFragmentModel;

/**
 * Tells that the fragment selection of the model changed.
 */
public class FragmentModelSelectionEvent extends FragmentModelEvent {

    public FragmentModelSelectionEvent(GuiFragmentModel source) {
        super(source);
    }
}
