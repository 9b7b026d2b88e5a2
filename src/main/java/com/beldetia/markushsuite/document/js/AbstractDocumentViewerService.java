package com.beldetia.markushsuite.document.js;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

/**
 * A base class for javascript service objects in document viewer
 *
 */
public class AbstractDocumentViewerService implements DocumentServiceBridge {

    static final Logger logger = Logger.getLogger(AbstractDocumentViewerService.class.getName());
    private final WebEngine webEngine;
    /**
     * Name under which DocumentServiceRegistry binds this service on the page's window object.
     */
    private static final String SERVICE_NAME = "serviceBridge";
    private static final String CURRENT_SCROLL_TOP_COMMAND = "beldetiaScripts.currentScrollTop()";
    private static final String CURRENT_SCROLL_LEFT_COMMAND = "beldetiaScripts.currentScrollLeft()";
    private static final String STATUS = "beldetiaScripts.status()";

    public AbstractDocumentViewerService(final WebEngine webEngine) {
        this.webEngine = webEngine;
    }

    /**
     * Executes a non blocking method on WebEngine and doesn't return any result
     *
     * @param command script containing the command
     */
    protected void executeCommand(final String command) {
        logger.log(Level.FINEST, command);
        // WebEngine may only be used on the FX application thread, so calls from other threads are
        // queued and run after this method returns.
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> webEngine.executeScript(command));
        } else {
            // Already on the FX thread, so the script runs at once, before this method returns.
            webEngine.executeScript(command);
        }
    }

    /**
     * Executes a blocking method on the WebEngine in the current thread.
     *
     * @param command command string containing the command to execute on the
     * watched javascript
     * @return the result of the script
     */
    protected Object executeQuery(final String command) {
        // This does not switch threads, unlike executeCommand, so callers must already be on the
        // FX application thread.
        logger.log(Level.FINEST, command);
        return webEngine.executeScript(command);
    }

    /**
     * Executes a js command on the preview and returns an integer result
     *
     * @param action action name
     * @return the result as integer
     */
    private int executeIntQuery(final String action) {
        final Object result = executeQuery(action);
        // Any result that is not an Integer, including null or a floating point number, counts as
        // 0.
        return result instanceof Integer ? (Integer) result : 0;
    }

    public int getCurrentScrollTop() {
        return executeIntQuery(CURRENT_SCROLL_TOP_COMMAND);
    }

    public int getCurrentScrollLeft() {
        return executeIntQuery(CURRENT_SCROLL_LEFT_COMMAND);
    }

    /**
     * Invokes the status command on dex, the result will arrive on the
     * statusCallback method asynchronously.
     */
    public void status() {
        executeCommand(STATUS);
    }

    /**
     * Status callback method to check if the bridge is up and running, else
     * this method will not be called.
     */
    public void statusCallback() {
        logger.log(Level.FINE, "Bridge is up and running...");
    }

    public void log(final String msg) {
        logger.log(Level.INFO, msg);
    }

    @Override
    public final String getServiceName() {
        return SERVICE_NAME;
    }
}
