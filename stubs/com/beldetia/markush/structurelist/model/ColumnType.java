/*
 * Stand-in for the column types of the maker's Markush library (com.beldetia.markush.structurelist.model),
 * which can't be had.
 */
package com.beldetia.markush.structurelist.model;

import beldetia.struc.Molecule;

/**
 * The type of an added column of a structure table.
 */
public enum ColumnType {

    MOLECULE(Molecule.class);

    private final Class<?> valueClass;

    ColumnType(Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }
}
