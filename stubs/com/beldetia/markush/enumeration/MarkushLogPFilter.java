/*
 * Stand-in for the logP (XLogP) filter of the maker's Markush library (com.beldetia.markush.enumeration),
 * which can't be had. The value is CDK's XLogPDescriptor.
 */
package com.beldetia.markush.enumeration;

import org.openscience.cdk.qsar.IMolecularDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;

/**
 * Accepts a structure whose logP (XLogP) lies within [min, max].
 */
public class MarkushLogPFilter extends DescriptorRangeFilter {

    public MarkushLogPFilter(double min, double max) {
        super(min, max);
    }

    @Override
    IMolecularDescriptor createDescriptor() {
        return new XLogPDescriptor();
    }
}
