/*
 * Stand-in for the fragment model listener of the maker's Markush library
 * (com.beldetia.markush.editor.model), which can't be had.
 */
package com.beldetia.markush.editor.model;

import com.beldetia.markush.editor.model.events.FragmentModelEvent;

/**
 * Told of each change and selection of a {@link GuiFragmentModel}.
 */
@FunctionalInterface
public interface FragmentModelListener {

    void modelChanged(FragmentModelEvent e);
}
