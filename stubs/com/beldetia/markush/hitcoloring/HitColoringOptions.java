/*
 * Stand-in for the Markush validation colouring options of the maker's Markush library
 * (com.beldetia.markush.hitcoloring), which can't be had.
 */
package com.beldetia.markush.hitcoloring;

/**
 * Options of the validation colouring of Markush structures.
 */
public class HitColoringOptions {

    /** How Markush structures are validated. */
    public enum ValidationMode {
        NONE, VALENCE, FULL
    }

    private ValidationMode validationMode = ValidationMode.VALENCE;

    public ValidationMode getValidationMode() {
        return validationMode;
    }

    public void setValidationMode(ValidationMode validationMode) {
        this.validationMode = validationMode;
    }
}
