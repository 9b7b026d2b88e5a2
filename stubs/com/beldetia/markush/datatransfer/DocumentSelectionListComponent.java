/*
 * Stand-in for an interface of the maker's Markush library, which can't be had: a list of document
 * structures that knows the viewer of its document.
 */
package com.beldetia.markush.datatransfer;

import com.beldetia.markush.document.ReferenceViewer;

public interface DocumentSelectionListComponent {

    ReferenceViewer getReferenceViewer();
}
