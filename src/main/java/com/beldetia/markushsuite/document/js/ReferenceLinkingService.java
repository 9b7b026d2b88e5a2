package com.beldetia.markushsuite.document.js;

import com.beldetia.markushsuite.document.view.DocumentViewer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import javax.swing.SwingUtilities;

/**
 *
 *  Service class for handling interaction points between markushDex and Java code.
 *
 */
public class ReferenceLinkingService implements DocumentServiceBridge {

    static final Logger logger = Logger.getLogger(ReferenceLinkingService.class.getName());

    /**
     * Name the page uses to reach this object on its window.
     */
    private static final String SERVICE_NAME = "referenceLinkingService";
    private static final String GET_SELECTION_COMMAND = "beldetiaScripts.getSelection()";
    private static final String CHECK_SELECTION_COMMAND = "beldetiaScripts.checkSelection()";
    private static final String GET_CONFLICTING_REFS_COMMAND = "beldetiaScripts.getConflictingReferences()";
    private static final String LINK_COMMAND = "beldetiaScripts.linkReference('%s')";
    private static final String UPDATE_MOLECULE_COMMAND = "beldetiaScripts.updateMoleculeWithReferences('%s', '%s')";
    private static final String REMOVE_ANNOTATIONS_COMMAND = "beldetiaScripts.removeAnnotations('%s')";
    private static final String ENTER_ANNOTATION_MODE_COMMAND = "beldetiaScripts.enterAnnotationMode()";
    private static final String EXIT_ANNOTATION_MODE_COMMAND = "beldetiaScripts.exitAnnotationMode()";

    private final WebEngine webEngine;
    private final DocumentViewer documentViewer;

    public ReferenceLinkingService(final DocumentViewer documentViewer, final WebEngine webEngine) {
        this.documentViewer = documentViewer;
        this.webEngine = webEngine;
    }

    /**
     * Escapes a value to be embedded into a single quoted javascript string literal.
     */
    private static String escapeJs(final String value) {
        // Same escaping as in DocumentViewerService, with the backslash first, so a\b'c becomes
        // a\\b\'c. Null is passed through and formatted as 'null'.
        return value == null ? null
                : value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Get current selection in smiles format.
     *
     * @return smilies representation of the selection.
     */
    public String getSelection() {
        // Runs synchronously, so it must be called on the FX application thread. A result that is
        // not a string fails the cast with ClassCastException.
        return (String) executeQuery(GET_SELECTION_COMMAND);
    }

    /**
     * Check current selection range, is it proper to link it to reference.
     *
     * @return true if linking is possible
     */
    public boolean checkSelection() {
        // The result is unboxed directly. A null result throws NullPointerException, and a result
        // that is not a boolean throws ClassCastException.
        return (Boolean) executeQuery(CHECK_SELECTION_COMMAND);
    }

    /**
     * Provides structure references to check linking possibility.
     *
     * @return sequence of reference ids.
     */
    public String getConflictingReferences() {
        return (String) executeQuery(GET_CONFLICTING_REFS_COMMAND);
    }

    /**
     * Link new reference to the visual text representation.
     *
     * @param refId reference of the structure
     * @return seq of reference ids
     */
    public String link(final String refId) {
        // This is blocking, unlike the other changing calls, because the caller needs the returned
        // reference ids.
        return (String) executeQuery(String.format(LINK_COMMAND, escapeJs(refId)));
    }

    /**
     * Update the current structure.
     *
     * @param refIds all reference ids
     * @param renderedStructure new structure
     */
    public void updateMoleculeWithReferences(final String refIds, final String renderedStructure) {
        // Each value is escaped separately because each lands in its own single-quoted argument.
        executeCommand(String.format(UPDATE_MOLECULE_COMMAND, escapeJs(refIds), escapeJs(renderedStructure)));
    }

    /**
     * Remove referencies from the packed structure if the selection is part of
     * that.
     *
     * @param refId refID for the fragment
     */
    public void removeAnnotations(final String refId) {
        executeCommand(String.format(REMOVE_ANNOTATIONS_COMMAND, escapeJs(refId)));
    }

    /**
     * Enter annotation mode on the loaded document viewer.
     */
    public void enterAnnotationMode() {
        executeCommand(ENTER_ANNOTATION_MODE_COMMAND);
    }

    /**
     * Exit annotation mode on the loaded document viewer.
     */
    public void exitAnnotationMode() {
        executeCommand(EXIT_ANNOTATION_MODE_COMMAND);
    }

    /**
     * Executes a blocking method on the WebEngine in the current thread.
     *
     * @param command command string containing the command to execute on the
     * watched javascript
     * @return the result of the script
     */
    private Object executeQuery(final String command) {
        // Runs on the calling thread, which WebEngine requires to be the FX application thread.
        logger.log(Level.FINEST, command);
        return webEngine.executeScript(command);
    }

    /**
     * Executes a non blocking method on WebEngine and doesn't return any result
     *
     * @param command script containing the command
     */
    private void executeCommand(final String command) {
        logger.log(Level.FINEST, command);
        // Off the FX thread the script is queued and runs after this method returns. It may run
        // after a later query made on the FX thread.
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> webEngine.executeScript(command));
        } else {
            webEngine.executeScript(command);
        }
    }

    /**
     * Callback invoked when selection changed on the document preview
     *
     * @param isLinkingEnabled is the linking is possible.
     */
    public void onTextSelectionChange(final boolean isLinkingEnabled) {
        // The page calls this on the FX thread. The viewer is updated on the Swing event thread.
        SwingUtilities.invokeLater(() -> documentViewer.onTextSelectionChange(isLinkingEnabled));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
