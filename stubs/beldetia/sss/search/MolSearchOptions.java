/*
 * Stand-in for the search options of the maker's search toolkit (beldetia.sss.search), which can't be had.
 */
package beldetia.sss.search;

import beldetia.sss.search.options.HomologyTranslationOption;

/**
 * Options of a structure search; searchType 2 is a substructure search, the only one SimpleSearcher does.
 */
public class MolSearchOptions {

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
