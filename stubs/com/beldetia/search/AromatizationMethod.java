/*
 * Stand-in for the aromatization method of the maker's search toolkit (com.beldetia.search), which can't be had.
 */
package com.beldetia.search;

/**
 * How structures are aromatized before a search; GENERAL is the Daylight-like model of Molecule.aromatize().
 */
public enum AromatizationMethod {
    GENERAL
}
