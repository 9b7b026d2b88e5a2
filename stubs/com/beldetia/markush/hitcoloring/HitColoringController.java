/*
 * Stand-in for the validation colouring controller of the maker's Markush library
 * (com.beldetia.markush.hitcoloring), which can't be had.
 */
package com.beldetia.markush.hitcoloring;

/**
 * Holds the common validation colouring options.
 */
public final class HitColoringController {

    private static final HitColoringOptions COMMON_OPTIONS = new HitColoringOptions();

    private HitColoringController() {
    }

    public static HitColoringOptions getCommonOptions() {
        return COMMON_OPTIONS;
    }
}
