/*
 * Stand-in for the hydrogen bond donor count filter of the maker's Markush library (com.beldetia.markush.enumeration),
 * which can't be had. The value is CDK's HBondDonorCountDescriptor.
 */
package com.beldetia.markush.enumeration;

import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.HBondDonorCountDescriptor;

/**
 * Accepts a structure whose hydrogen bond donor count lies within [min, max].
 */
public class MarkushHBondDonorFilter extends DescriptorRangeFilter {

    public MarkushHBondDonorFilter(int min, int max) {
        super(min, max);
    }

    @Override
    IMolecularDescriptor createDescriptor() {
        return new HBondDonorCountDescriptor();
    }
}
