/*
 * Stand-in for the Markush editor model of the maker's Markush library
 * (com.beldetia.markush.editor.model), which can't be had.
 */
package com.beldetia.markush.editor.model;

/**
 * The model of a Markush editor: its fragment model.
 */
public class MarkushEditorModel {

    private final GuiFragmentModel fragmentModel;

    public MarkushEditorModel(GuiFragmentModel fragmentModel) {
        this.fragmentModel = fragmentModel;
    }

    public GuiFragmentModel getFragmentModel() {
        return fragmentModel;
    }
}
