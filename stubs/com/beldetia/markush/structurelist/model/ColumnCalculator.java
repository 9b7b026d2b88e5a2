/*
 * Stand-in for the column calculators of the maker's Markush library
 * (com.beldetia.markush.structurelist.model), which can't be had. Values are computed by CDK.
 */
package com.beldetia.markush.structurelist.model;

import beldetia.struc.Molecule;

import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * Computes the value of a calculated column of a structure table from the row's structure.
 */
public enum ColumnCalculator {

    /** The molecular formula (Hill order, implicit hydrogens included). */
    FORMULA_CALCULATOR("Formula", String.class) {
        @Override
        public Object calculate(Molecule mol) {
            return MolecularFormulaManipulator.getString(
                    MolecularFormulaManipulator.getMolecularFormula(mol.getContainer()));
        }
    },
    /** The average molecular mass, rounded to three decimals. */
    MASS_CALCULATOR("Mass", Double.class) {
        @Override
        public Object calculate(Molecule mol) {
            return Math.round(mol.getMass() * 1000) / 1000.0;
        }
    };

    private final String defaultColumnName;
    private final Class<?> valueClass;

    ColumnCalculator(String defaultColumnName, Class<?> valueClass) {
        this.defaultColumnName = defaultColumnName;
        this.valueClass = valueClass;
    }

    public String getDefaultColumnName() {
        return defaultColumnName;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }

    public abstract Object calculate(Molecule mol);
}
