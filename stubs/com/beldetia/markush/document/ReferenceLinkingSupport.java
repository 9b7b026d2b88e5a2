/*
 * Stand-in for the reference linking type of the maker's Markush library (com.beldetia.markush.document),
 * which can't be had.
 */
package com.beldetia.markush.document;

import beldetia.struc.Molecule;

/**
 * A component whose selected structure text of a document can be linked to.
 */
public interface ReferenceLinkingSupport {

    /**
     * @return the selected structure that the text is linked to, null when nothing is selected
     */
    Molecule getLinkTarget();

    /**
     * Records the document references now linked to the selected structure (stored as its
     * reference property, see {@link DocumentReferenceUtils}).
     */
    void setLinkedReferences(String references);
}
