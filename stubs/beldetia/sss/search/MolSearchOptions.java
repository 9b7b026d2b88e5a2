/*
 * Stand-in for the search options of the maker's search toolkit (beldetia.sss.search), which can't be had.
 */
package beldetia.sss.search;

import beldetia.sss.search.options.HomologyTranslationOption;

/**
 * Options of a structure search. SimpleSearcher does substructure searches only, so this stand-in keeps
 * no setting: the search type and the homology translation are ignored.
 */
public class MolSearchOptions {

    public MolSearchOptions(int searchType) {
    }

    public void setHomologyNarrowTranslation(HomologyTranslationOption option) {
    }
}
