/*
 * Stand-in for the painter factory of the maker's Markush library, which can't be had: it keeps the one
 * MolPrinter whose options every view of the application draws with.
 */
package com.beldetia.markush.gui.util;

import beldetia.marvin.MolPrinter;

public final class MolPrinterFactory {

    private static final MolPrinter COMMON_OPTIONS = new MolPrinter();

    private MolPrinterFactory() {
    }

    /** The shared painting options, changed by the display options panel. */
    public static MolPrinter getCommonOptions() {
        return COMMON_OPTIONS;
    }
}
