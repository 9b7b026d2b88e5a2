/*
 * Part of the stand-ins for the property filters of the maker's Markush library
 * (com.beldetia.markush.enumeration), which can't be had: the common base of those computed by CDK.
 */
package com.beldetia.markush.enumeration;

import beldetia.struc.Molecule;
import beldetia.util.MolFilter;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.qsar.result.IDescriptorResult;
import org.openscience.cdk.qsar.result.IntegerResult;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Accepts a structure whose CDK descriptor value lies within [min, max]; a structure whose value
 * can't be computed is rejected.
 */
abstract class DescriptorRangeFilter implements MolFilter {

    private final double min;
    private final double max;

    DescriptorRangeFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /** A new descriptor for each use: CDK descriptors are not thread safe. */
    abstract IMolecularDescriptor createDescriptor();

    @Override
    public boolean accept(Molecule mol) {
        double value = calculate(mol);
        return value >= min && value <= max;
    }

    double calculate(Molecule mol) {
        try {
            IAtomContainer container = mol.getContainer().clone();
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(container);
            Aromaticity.cdkLegacy().apply(container);
            IDescriptorResult result = createDescriptor().calculate(container).getValue();
            return result instanceof IntegerResult ? ((IntegerResult) result).intValue()
                    : result instanceof DoubleResult ? ((DoubleResult) result).doubleValue() : Double.NaN;
        } catch (CloneNotSupportedException | CDKException e) {
            return Double.NaN;
        }
    }
}
