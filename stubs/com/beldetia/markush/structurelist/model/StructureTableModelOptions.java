/*
 * Stand-in for the structure table options of the maker's Markush library
 * (com.beldetia.markush.structurelist.model), which can't be had.
 */
package com.beldetia.markush.structurelist.model;

/**
 * The fixed calculated columns and the behaviour of a structure table.
 */
public class StructureTableModelOptions {

    private final ColumnDescriptor[] columns;
    private boolean editable = true;
    private boolean compoundsOnly;
    private boolean checkerEnabled = true;
    private boolean duplicateCheckEnabled;

    public StructureTableModelOptions(ColumnDescriptor... columns) {
        this.columns = columns.clone();
    }

    public ColumnDescriptor[] getColumns() {
        return columns.clone();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isCompoundsOnly() {
        return compoundsOnly;
    }

    /** With true, structures that are not compounds (e.g. with R-atoms) are not imported. */
    public void setCompoundsOnly(boolean compoundsOnly) {
        this.compoundsOnly = compoundsOnly;
    }

    public boolean isCheckerEnabled() {
        return checkerEnabled;
    }

    public void setCheckerEnabled(boolean checkerEnabled) {
        this.checkerEnabled = checkerEnabled;
    }

    public boolean isDuplicateCheckEnabled() {
        return duplicateCheckEnabled;
    }

    /** With true, a structure that duplicates one of the table is not imported. */
    public void setDuplicateCheckEnabled(boolean duplicateCheckEnabled) {
        this.duplicateCheckEnabled = duplicateCheckEnabled;
    }
}
