/*
 * Stand-in for the duplicate checker of the maker's search toolkit (com.beldetia.search), which can't be had.
 * Structures are compared by CDK canonical SMILES (stereo, isotopes and R-atom labels included).
 */
package com.beldetia.search;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Tells whether two structures are the same.
 */
public final class DuplicateChecker {

    private static final SmilesGenerator CANONICAL =
            new SmilesGenerator(SmiFlavor.Absolute | SmiFlavor.CxAtomLabel);

    private DuplicateChecker() {
    }

    public static boolean areDuplicates(Molecule a, Molecule b) {
        if (a == b) {
            return true;
        }
        String key = canonicalKey(a);
        return key != null && key.equals(canonicalKey(b));
    }

    /**
     * @return the canonical SMILES of the structure (with the sorted canonical SMILES of each R-group's
     *         members for an R-group molecule), null when CDK can't write it
     */
    static String canonicalKey(Molecule mol) {
        try {
            StringBuilder key = new StringBuilder(CANONICAL.create(mol.getContainer()));
            if (mol instanceof RgMolecule) {
                RgMolecule rg = (RgMolecule) mol;
                for (int id : rg.getRgroupIds()) {
                    List<String> members = new ArrayList<>();
                    for (int i = 0; i < rg.getRgroupMemberCount(id); i++) {
                        members.add(CANONICAL.create(rg.getRgroupMember(id, i).getContainer())
                                + "@" + rg.getAttachmentAtomIndex(id, i));
                    }
                    Collections.sort(members);
                    key.append(" R").append(id).append('=').append(members);
                }
            }
            return key.toString();
        } catch (CDKException e) {
            return null;
        }
    }
}
