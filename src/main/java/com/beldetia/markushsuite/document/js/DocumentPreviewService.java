package com.beldetia.markushsuite.document.js;

import javafx.scene.web.WebEngine;

/**
 *
 * Service class for adding functionalities to document preview.
 *
 */
public class DocumentPreviewService extends AbstractDocumentViewerService {

    /**
     * e.g. jumpTo(120, 0) sends beldetiaScripts.jumpTo(120, 0).
     */
    private static final String JUMP_TO_COMMAND = "beldetiaScripts.jumpTo(%d, %d)";

    public DocumentPreviewService(final WebEngine webEngine) {
        super(webEngine);
    }

    /**
     * Jump to x,y position.
     *
     * @param top top position
     * @param left left position
     */
    public void jumpTo(final int top, final int left) {
        // The call is queued when made off the FX thread, so the jump happens later.
        executeCommand(String.format(JUMP_TO_COMMAND, top, left));
    }

}
