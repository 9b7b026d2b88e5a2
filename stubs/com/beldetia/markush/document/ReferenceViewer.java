/*
 * Stand-in for the reference viewer type of the maker's Markush library (com.beldetia.markush.document),
 * which can't be had.
 */
package com.beldetia.markush.document;

/**
 * A viewer of a document whose structures are referenced by molecules (see
 * {@link DocumentReferenceUtils}).
 */
public interface ReferenceViewer {
}
