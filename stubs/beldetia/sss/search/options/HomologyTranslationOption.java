/*
 * Stand-in for the homology translation option of the maker's search toolkit (beldetia.sss.search.options),
 * which can't be had. The substructure search of this stand-in knows no homology groups: the option is kept only.
 */
package beldetia.sss.search.options;

/**
 * Which homology groups of the target a query may match.
 */
public enum HomologyTranslationOption {
    NONE,
    ALL
}
