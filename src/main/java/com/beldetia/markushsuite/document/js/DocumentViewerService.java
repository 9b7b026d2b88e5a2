package com.beldetia.markushsuite.document.js;

import javafx.scene.web.WebEngine;

/**
 *
 * Service class for adding functionalities to document viewer.
 *
 */
public class DocumentViewerService extends AbstractDocumentViewerService {

    private static final String MARK_REFERENCE_COMMAND = "beldetiaScripts.markReference('%s')";
    private static final String CLEAR_REFERENCE_MARKERS_COMMAND = "beldetiaScripts.clearReferenceMarkers()";
    private static final String SCROLL_TO_FRAGMENT_DEF_COMMAND = "beldetiaScripts.scrollToDefinition('%s')";
    /**
     * Only the text is quoted. The six flags are written as true/false literals by %s.
     */
    private static final String SEARCH_COMMAND = "beldetiaScripts.search('%s', %s, %s, %s, %s, %s, %s)";
    private static final String TEXT_SELECTION_COMMAND = "beldetiaScripts.textSelectionMode()";
    private static final String STRUCTURE_SELECTION_COMMAND = "beldetiaScripts.structureSelectionMode()";
    /**
     * %s renders the boolean as true or false, e.g. beldetiaScripts.setReferenceScrolling(true).
     */
    private static final String REFERENCE_SCROLLING_COMMAND = "beldetiaScripts.setReferenceScrolling(%s)";

    public DocumentViewerService(final WebEngine webEngine) {
        super(webEngine);
    }

    /**
     * Escapes a value to be embedded into a single quoted javascript string literal.
     */
    private static String escapeJs(final String value) {
        // The backslash is doubled first, so the backslashes added for quotes and line breaks are
        // not escaped again. For example, a'b becomes a\'b. Null stays null, which String.format
        // writes as 'null'.
        return value == null ? null
                : value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Mark reference with a colored background.
     *
     * @param uid reference id
     */
    public void markReference(final String uid) {
        // The uid ends up inside single quotes, hence the escaping.
        executeCommand(String.format(MARK_REFERENCE_COMMAND, escapeJs(uid)));
    }

    public void clearReferenceMarkers() {
        executeCommand(CLEAR_REFERENCE_MARKERS_COMMAND);
    }

    /**
     * Scroll to fragment definition.
     *
     * @param link fragment definition link
     */
    public void scrollToDefinition(final String link) {
        executeCommand(String.format(SCROLL_TO_FRAGMENT_DEF_COMMAND, escapeJs(link)));
    }

    /**
     * Change mode to text selection.
     */
    public void textSelectionMode() {
        executeCommand(TEXT_SELECTION_COMMAND);
    }

    /**
     * Change mode to structure selection.
     */
    public void structureSelectionMode() {
        executeCommand(STRUCTURE_SELECTION_COMMAND);
    }

    /**
     * Searches for text inside the document viewer.
     *
     * @param text text to search for
     */
    public void search(final String text) {
        // Defaults: case insensitive, forwards, wrapping around, not whole word, in frames,
        // showing the dialog.
        search(text, false, false, true, false, true, true);
    }

    /**
     * Searches for text inside the document viewer.
     *
     * @param text text to search for
     * @param searchCaseSensitive case sensitive
     * @param searchBackwards search backwards
     * @param wrapAround wrap around
     * @param wholeWord whole word
     * @param searchInFrames search in frames
     * @param showDialog show dialog
     */
    public void search(final String text,
            final boolean searchCaseSensitive,
            final boolean searchBackwards,
            final boolean wrapAround,
            final boolean wholeWord,
            final boolean searchInFrames,
            final boolean showDialog) {
        // Text that contains quotes or line breaks still forms a single string argument after
        // escaping.
        final String command = String.format(
                SEARCH_COMMAND,
                escapeJs(text),
                searchCaseSensitive, searchBackwards, wrapAround, wholeWord, searchInFrames, showDialog);
        executeCommand(command);
    }

    /**
     * Turn on/off scrolling to reference in structure text mode.
     *
     * @param referenceScrolling on/off
     */
    public void setReferenceScrolling(boolean referenceScrolling) {
        String command = String.format(REFERENCE_SCROLLING_COMMAND, referenceScrolling);
        executeCommand(command);
    }
}
