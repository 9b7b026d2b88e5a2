package com.beldetia.markushsuite.document.js;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

/**
 * Registry class for registering java objects referred by javascript code
 *
 */
public class DocumentServiceRegistry {

    static final Logger logger = Logger.getLogger(DocumentServiceRegistry.class.getName());

    private DocumentServiceRegistry() {
    }

    /**
     * Register services to the watched javascript.
     *
     * @param webEngine web engine
     * @param services service objects to be registered
     */
    public static void register(final WebEngine webEngine, final DocumentServiceBridge... services) {
        // Binds each service on the page's window under its service name. A name that is already
        // bound is replaced.
        final Runnable registerAction = () -> {
            JSObject jsObj = (JSObject) webEngine.executeScript("window");
            Stream.of(services).forEach(service -> {
                logger.log(Level.FINEST, "New service added: {0}", service.getServiceName());
                jsObj.setMember(service.getServiceName(), service);
            });
        };
        // WebEngine must be used on the FX thread. Off that thread, registration is queued and may
        // not be done when register returns.
        if (Platform.isFxApplicationThread()) {
            registerAction.run();
        } else {
            Platform.runLater(registerAction);
        }
    }
}
