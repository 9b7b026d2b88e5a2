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
    private boolean compoundsOnly;
    private boolean duplicateCheckEnabled;

    public StructureTableModelOptions(ColumnDescriptor... columns) {
        this.columns = columns.clone();
    }

    public ColumnDescriptor[] getColumns() {
        return columns.clone();
    }

    /** The tables of this stand-in are not edited; the setting is ignored. */
    public void setEditable(boolean editable) {
    }

    public boolean isCompoundsOnly() {
        return compoundsOnly;
    }

    /** With true, structures that are not compounds (e.g. with R-atoms) are not imported. */
    public void setCompoundsOnly(boolean compoundsOnly) {
        this.compoundsOnly = compoundsOnly;
    }

    /** The checker panel follows a table whatever this says; the setting is ignored. */
    public void setCheckerEnabled(boolean checkerEnabled) {
    }

    public boolean isDuplicateCheckEnabled() {
        return duplicateCheckEnabled;
    }

    /** With true, a structure that duplicates one of the table is not imported. */
    public void setDuplicateCheckEnabled(boolean duplicateCheckEnabled) {
        this.duplicateCheckEnabled = duplicateCheckEnabled;
    }
}
