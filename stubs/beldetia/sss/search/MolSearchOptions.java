/*
 * Stand-in for the search options of the maker's search toolkit (beldetia.sss.search), which can't be had.
 */
package beldetia.sss.search;

import beldetia.sss.search.options.HomologyTranslationOption;

/**
 * Options of a structure search.
 */
public class MolSearchOptions {

    /** Search type of a substructure search. */
    public static final int SUBSTRUCTURE = 2;

    private final int searchType;
    private HomologyTranslationOption homologyNarrowTranslation = HomologyTranslationOption.NONE;

    public MolSearchOptions(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setHomologyNarrowTranslation(HomologyTranslationOption option) {
        this.homologyNarrowTranslation = option;
    }

    public HomologyTranslationOption getHomologyNarrowTranslation() {
        return homologyNarrowTranslation;
    }
}
