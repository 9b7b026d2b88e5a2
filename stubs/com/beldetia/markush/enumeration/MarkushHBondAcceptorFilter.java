/*
 * Stand-in for the hydrogen bond acceptor count filter of the maker's Markush library (com.beldetia.markush.enumeration),
 * which can't be had. The value is CDK's HBondAcceptorCountDescriptor.
 */
package com.beldetia.markush.enumeration;

import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.HBondAcceptorCountDescriptor;

/**
 * Accepts a structure whose hydrogen bond acceptor count lies within [min, max].
 */
public class MarkushHBondAcceptorFilter extends DescriptorRangeFilter {

    public MarkushHBondAcceptorFilter(int min, int max) {
        super(min, max);
    }

    @Override
    IMolecularDescriptor createDescriptor() {
        return new HBondAcceptorCountDescriptor();
    }
}
