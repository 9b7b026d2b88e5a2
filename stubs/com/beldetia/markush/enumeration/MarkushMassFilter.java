/*
 * Stand-in for the mass filter of the maker's Markush library (com.beldetia.markush.enumeration),
 * which can't be had.
 */
package com.beldetia.markush.enumeration;

import beldetia.struc.Molecule;
import beldetia.util.MolFilter;

/**
 * Accepts a structure whose mass (average molecular weight, implicit hydrogens included) lies within [min, max].
 */
public class MarkushMassFilter implements MolFilter {

    private final int min;
    private final int max;

    public MarkushMassFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean accept(Molecule mol) {
        double mass = mol.getMass();
        return mass >= min && mass <= max;
    }
}
