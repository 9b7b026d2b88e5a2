/*
 * Stand-in for the infeasible ring filter of the maker's Markush library
 * (com.beldetia.markush.enumeration), which can't be had. Rings are found by CDK.
 */
package com.beldetia.markush.enumeration;

import beldetia.struc.Molecule;
import beldetia.util.MolFilter;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Rejects a structure with a triple bond, or an atom with two double bonds, in a ring of fewer than
 * eight atoms.
 */
public class InfeasibleRingFilter implements MolFilter {

    private static final int MAX_STRAINED_RING_SIZE = 7;

    @Override
    public boolean accept(Molecule mol) {
        try {
            for (IAtomContainer ring : Cycles.all(MAX_STRAINED_RING_SIZE).find(mol.getContainer()).toRingSet().atomContainers()) {
                for (IBond bond : ring.bonds()) {
                    if (bond.getOrder() == IBond.Order.TRIPLE) {
                        return false;
                    }
                }
                for (IAtom atom : ring.atoms()) {
                    int doubles = 0;
                    for (IBond bond : ring.getConnectedBondsList(atom)) {
                        if (bond.getOrder() == IBond.Order.DOUBLE) {
                            doubles++;
                        }
                    }
                    if (doubles > 1) {
                        return false;
                    }
                }
            }
            return true;
        } catch (CDKException e) {
            return true;
        }
    }
}
