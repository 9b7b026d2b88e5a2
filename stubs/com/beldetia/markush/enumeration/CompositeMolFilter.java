/*
 * Stand-in for the composite filter of the maker's Markush library (com.beldetia.markush.enumeration),
 * which can't be had.
 */
package com.beldetia.markush.enumeration;

import beldetia.struc.Molecule;
import beldetia.util.MolFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts a structure when all its filters do (an empty one accepts everything).
 */
public class CompositeMolFilter implements MolFilter {

    private final List<MolFilter> filters = new ArrayList<>();

    public void addFilter(MolFilter filter) {
        filters.add(filter);
    }

    @Override
    public boolean accept(Molecule mol) {
        for (MolFilter filter : filters) {
            if (!filter.accept(mol)) {
                return false;
            }
        }
        return true;
    }
}
