/*
 * Stand-in for the Markush validation colouring options of the maker's Markush library
 * (com.beldetia.markush.hitcoloring), which can't be had.
 */
package com.beldetia.markush.hitcoloring;

/**
 * Options of the validation colouring of Markush structures.
 */
public class HitColoringOptions {

    /**
     * How Markush structures are validated. The project takes a mode only by a stored name (valueOf),
     * which nothing here stores, so this stand-in defines none.
     */
    public enum ValidationMode {
    }

    /** Validation colouring is not done by this stand-in; the setting is ignored. */
    public void setValidationMode(ValidationMode validationMode) {
    }
}
