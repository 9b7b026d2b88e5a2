/*
 * Stand-in for the document reference helper of the maker's Markush library
 * (com.beldetia.markush.document), which can't be had.
 */
package com.beldetia.markush.document;

import beldetia.struc.Molecule;

/**
 * Reads and writes the document reference of a molecule, kept in its "Reference" property.
 */
public final class DocumentReferenceUtils {

    public static final String REFERENCE_PROPERTY = "Reference";

    private DocumentReferenceUtils() {
    }

    public static String getReferenceProperty(Molecule mol) {
        return mol.getProperty(REFERENCE_PROPERTY);
    }

    public static void setReferenceProperty(Molecule mol, String ref) {
        mol.setProperty(REFERENCE_PROPERTY, ref);
    }
}
