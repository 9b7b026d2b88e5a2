/*
 * Stand-in for the duplicate filter of the maker's search toolkit (com.beldetia.search), which can't be had.
 */
package com.beldetia.search;

import beldetia.struc.Molecule;
import beldetia.util.MolFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Rejects a structure that this filter has already seen (same canonical SMILES, see DuplicateChecker).
 */
public class DuplicateFilter implements MolFilter {

    private final Set<String> seen = new HashSet<>();

    @Override
    public boolean accept(Molecule mol) {
        String key = DuplicateChecker.canonicalKey(mol);
        return key == null || seen.add(key);
    }
}
