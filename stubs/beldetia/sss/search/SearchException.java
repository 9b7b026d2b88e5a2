/*
 * Stand-in for the search exception of the maker's search toolkit (beldetia.sss.search), which can't be had.
 */
package beldetia.sss.search;

/**
 * A substructure search failed.
 */
public class SearchException extends Exception {

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
