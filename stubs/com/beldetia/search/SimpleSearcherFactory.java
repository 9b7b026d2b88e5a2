/*
 * Stand-in for the searcher factory of the maker's search toolkit (com.beldetia.search), which can't be had.
 */
package com.beldetia.search;

import beldetia.sss.search.MolSearchOptions;

/**
 * Creates searchers.
 */
public final class SimpleSearcherFactory {

    private SimpleSearcherFactory() {
    }

    /**
     * @return a substructure searcher that aromatizes (copies of) its query and targets before searching
     */
    public static SimpleSearcher createAromatizedSearcher(AromatizationMethod method, MolSearchOptions options) {
        return new SimpleSearcher(true);
    }
}
