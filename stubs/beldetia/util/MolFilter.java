/*
 * Stand-in for the structure filter of the maker's chemistry toolkit (beldetia.util), which can't be had.
 */
package beldetia.util;

import beldetia.struc.Molecule;

/**
 * Decides whether a structure is kept.
 */
public interface MolFilter {

    /**
     * @return true when the structure is kept
     */
    boolean accept(Molecule mol);
}
