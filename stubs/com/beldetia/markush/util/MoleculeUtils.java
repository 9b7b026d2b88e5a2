/*
 * Stand-in for the molecule helpers of the maker's Markush library (com.beldetia.markush.util), which
 * can't be had.
 */
package com.beldetia.markush.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.isomorphism.matchers.IQueryAtom;
import org.openscience.cdk.isomorphism.matchers.IQueryBond;

/**
 * Helpers for structures.
 */
public final class MoleculeUtils {

    private MoleculeUtils() {
    }

    /**
     * @return the R-atoms of the structure, in a new list (atoms may be removed while it is walked)
     */
    public static List<MolAtom> collectRatoms(Molecule mol) {
        List<MolAtom> ratoms = new ArrayList<>();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getRgroup() > 0) {
                ratoms.add(atom);
            }
        }
        return ratoms;
    }

    /**
     * @return true for a single compound: no R-atoms, no R-group definitions and no query features
     *         (pseudo atoms, query atoms or bonds)
     */
    public static boolean isCompound(Molecule mol) {
        if (mol instanceof RgMolecule && !((RgMolecule) mol).getRgroupIds().isEmpty()) {
            return false;
        }
        for (IAtom atom : mol.getContainer().atoms()) {
            if (atom instanceof IPseudoAtom || atom instanceof IQueryAtom) {
                return false;
            }
        }
        for (IBond bond : mol.getContainer().bonds()) {
            if (bond instanceof IQueryBond) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shifts the set sequence numbers of the structure to start with 1. The structures of this
     * stand-in carry no set sequence numbers, so there is nothing to shift.
     */
    public static void shiftSetSeq(Molecule mol) {
    }
}
