/*
 * Embeds a JavaFX WebView in a Swing panel and adds document loading, load-progress callbacks and
 * zoom control for subclasses. The constructor creates the JFXPanel right away but builds the
 * WebView and its engine later on the JavaFX thread. For that reason, each later use of view or
 * engine is posted with Platform.runLater, which runs after that setup in submission order.
 * Subclasses learn about the engine, loading progress and completion through three abstract hooks.
 * Zoom requests come from Ctrl with the keypad keys or Ctrl with the scroll wheel, and take effect
 * only once a document is fully loaded.
 */
package com.beldetia.markushsuite.document.view;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.CacheHint;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class AbstractDocumentViewer extends JPanel {

    /**
     * A zoom change that would leave the range 0.3 to 5 is ignored rather than clamped.
     */
    private static final double MIN_ZOOM_FACTOR = 0.3d;
    private static final double MAX_ZOOM_FACTOR = 5d;

    protected static final Logger logger = Logger.getLogger(AbstractDocumentViewer.class.getName());

    protected volatile JFXPanel jfxPanel;
    private WebView view;
    protected WebEngine engine;

    /**
     * True only while the load worker reports 100 percent of its work done; it is volatile because
     * it is written on the JavaFX thread and read from Swing code.
     */
    private volatile boolean isLoaded = false;

    public AbstractDocumentViewer() {
        initView();
        initZoomActions();
    }

    private void initView() {
        jfxPanel = new DocumentViewerJfxPanel();
        
        Platform.runLater(() -> {
            view = new WebView();
            view.setCacheHint(CacheHint.SPEED);
            view.setContextMenuEnabled(false);
            
            engine = view.getEngine();
            // Listens to workDone so subclasses get progress and completion callbacks for every
            // load started through this engine.
            engine.getLoadWorker().workDoneProperty().addListener(this::docLoadingListener);

            // Runs before the scene is attached, so subclasses can wire services to the engine
            // before any document is loaded.
            afterEngineInitialized();
            
            view.setOnScroll(scrollEvent -> {
                if (scrollEvent.isControlDown()) {
                    // Zoom is deferred to the Swing event thread
                    SwingUtilities.invokeLater(()-> {
                        // A negative vertical delta zooms out; a zero or positive delta zooms in.
                        if (scrollEvent.getDeltaY() < 0) {
                            zoomOut();
                        } else {
                            zoomIn();
                        }
                    });
                    // Consumed so Ctrl with the scroll wheel only zooms and does not also scroll
                    // the page.
                    scrollEvent.consume();
                }
            });
            
            engine.setOnError(errorEvent -> {
                logger.log(Level.INFO, errorEvent.getMessage());
            });
            
            jfxPanel.setScene(new Scene(view));
        });
    }
    
    protected void setOnMousePressed(EventHandler<MouseEvent> value) {
        Platform.runLater(() -> {
            view.setOnMousePressed(value);
        });
    }

    private void docLoadingListener(ObservableValue<? extends Number> observable,
                                    Number oldValue,
                                    Number newValue) {
        int value = newValue.intValue();
        // Repeated reports of the same value are ignored, so onDocLoaded() fires once when
        // progress first reaches 100.
        if (value != oldValue.intValue()) {
            isLoaded = value == 100;
            onDocLoadingProgress(value);
            if (isLoaded) {
                onDocLoaded();
            }
        }
    }
    
    /**
     * Called when the JavaFX WebView is created to allow e.g. connecting internal services to it.
     */
    protected abstract void afterEngineInitialized();
    
    /**
     * Called when a document loading progress.
     * @param progress a value between 0 and 100
     */
    protected abstract void onDocLoadingProgress(int progress);
    
    /**
     * Called when the document is fully loaded.
     */
    protected abstract void onDocLoaded();
    
    /**
     * Loads a document into the viewer.
     */
    protected void loadDocument(File documentFile) {
        Platform.runLater(() -> {
            engine.load(documentFile.toURI().toString());
        });
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    private void initZoomActions() {
        // Bound for the whole subtree, so the keys work whenever any descendant of this panel,
        // such as the embedded view, has focus.
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK, false), "zoomIn");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK, false), "zoomOut");

        getActionMap().put("zoomIn", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomIn();
            }
        });
        getActionMap().put("zoomOut", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomOut();
            }
        });
    }

    public void zoomIn() {
        changeZoomLevel(0.1d);
    }

    public void zoomOut() {
        changeZoomLevel(-0.1d);
    }

    protected void changeZoomLevel(double delta) {
        // Checked on the caller's thread before posting, so zoom requests made while a document is
        // still loading are dropped.
        if (!isLoaded) {
            return;
        }

        Platform.runLater(() -> {
            DoubleProperty value = view.zoomProperty();

            // Example: at zoom 4.95 a zoom in gives 5.05, which is above the maximum, so the zoom
            // stays at 4.95.
            double newZoomFactor = value.doubleValue() + delta;
            if (newZoomFactor >= MIN_ZOOM_FACTOR && newZoomFactor <= MAX_ZOOM_FACTOR) {
                view.setZoom(newZoomFactor);
            }
        });
    }
}
