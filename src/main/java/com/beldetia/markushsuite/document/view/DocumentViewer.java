/*
 * Hosts a document in an embedded JavaFX web engine inherited from AbstractDocumentViewer and
 * links it to structure editing. Construction builds a toolbar and a split pane showing a loading
 * status, then starts loading; progress updates the bar. Once loading finishes, onDocLoaded swaps
 * the status for the web view above the selection list and registers the JavaScript services.
 * Selection changes in registered fragment models and structure tables become reference markers in
 * the page. save captures the page HTML on the JavaFX thread and writes it on a single background
 * worker. Volatile fields are shared between the Swing, JavaFX and worker threads.
 */
package com.beldetia.markushsuite.document.view;

import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markush.document.ReferenceViewer;
import com.beldetia.markush.editor.model.FragmentModelListener;
import com.beldetia.markush.editor.model.FragmentSelectionModel;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.events.FragmentModelSelectionEvent;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markushsuite.document.js.DocumentSelectionBridge;
import com.beldetia.markushsuite.document.js.DocumentServiceRegistry;
import com.beldetia.markushsuite.document.js.DocumentViewerService;
import com.beldetia.markushsuite.document.js.ReferenceLinkingService;
import com.beldetia.markushsuite.document.model.DocumentModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Collection;
import java.util.logging.Level;

import javafx.application.Platform;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.openide.util.RequestProcessor;

public class DocumentViewer extends AbstractDocumentViewer implements ReferenceViewer {
    
    private static final int DIVIDER_SIZE = 4;

    /**
     * Static and single-threaded, so saves from every viewer run one after another rather than
     * overlapping.
     */
    private static final RequestProcessor requestProcessor = new RequestProcessor(DocumentPreview.class.getName(), 1);

    private final DocumentModel documentModel;
    private final File documentFile;
    private final JPanel mainPanel;
    private final DocumentViewerToolBar toolBar;
    private final JSplitPane splitPane;
    private final JPanel statusPanel;
    private final JProgressBar progressBar;
    private final DocumentSelectionListPanel selectionListPanel;
    private final ReferenceLinkingPanel refLinkingPanel;
    /**
     * Receives selection changes from the page and forwards them to the document model and the
     * selection list, both added as listeners in the constructor.
     */
    private final DocumentSelectionBridge selectionBridge = new DocumentSelectionBridge();

    /**
     * Both services are null until afterEngineInitialized, which is why the methods that use them
     * return early until isLoaded or annotationMode is true.
     */
    private volatile DocumentViewerService viewerService;
    private volatile ReferenceLinkingService referenceLinkingService;

    /**
     * While set, updateReferenceMarker still marks references but does not scroll the page.
     */
    private volatile boolean referenceScrollingSuspended = false;
    private volatile boolean annotationMode = false;
    /**
     * Defaults to a no-op so onDocLoaded can run it unconditionally.
     */
    private volatile Runnable docLoadedListener = () -> {};
    /**
     * By default writes the HTML to the document file as UTF-8; setDocumentSaver can replace it.
     */
    private volatile DocumentSaver documentSaver = (file, doc) -> FileUtils.writeStringToFile(file, doc, "UTF-8");

    /**
     * Events arriving before the page is loaded are dropped; only selection events change the
     * markers.
     */
    private final FragmentModelListener fragModelListener = e -> {
        if (!isLoaded()) {
            return;
        }
        if (e instanceof FragmentModelSelectionEvent) {
            FragmentSelectionModel sm = e.getSource().getSelectionModel();
            updateReferenceMarker(sm.getSelectionReferences());
        }
    };
    private final ListSelectionListener tableModelListener = e -> {
        if (!isLoaded()) {
            return;
        }
        // Waits until the selection gesture has finished, so a drag over many rows updates the
        // markers once, not once per row.
        if (!e.getValueIsAdjusting()) {
            StructureTableModel tableModel = (StructureTableModel) e.getSource();
            updateReferenceMarker(tableModel.getSelectionReferences());
        }
    };

    public DocumentViewer(DocumentModel documentModel, File documentFile) {
        this.documentModel = documentModel;
        this.documentFile = documentFile;

        setLayout(new BorderLayout());

        // The progress bar must exist before initStatusPanel adds it, and the split pane before
        // initStatusPanel sets its top component.
        mainPanel = new JPanel();
        progressBar = new JProgressBar();
        toolBar = initToolBar();
        splitPane = initSplitPane();
        statusPanel = initStatusPanel();
        selectionListPanel = new DocumentSelectionListPanel(this);

        refLinkingPanel = new ReferenceLinkingPanel(this);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(refLinkingPanel, BorderLayout.NORTH);
        refLinkingPanel.setVisible(false);

        // Both listeners are wired before loading starts, so the bridge is fully set up before
        // onDocLoaded registers it with the engine.
        selectionBridge.addSelectionListener(documentModel);
        selectionBridge.addSelectionListener(selectionListPanel.getView());

        // Loading starts last, after every component its callbacks touch has been built.
        loadDocument(documentFile);
    }

    private DocumentViewerToolBar initToolBar() {
        DocumentViewerToolBar toolBar = new DocumentViewerToolBar(this);
        toolBar.setComponentsEnabled(false);
        add(toolBar, BorderLayout.NORTH);
        return toolBar;
    }

    private JSplitPane initSplitPane() {
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setDividerSize(DIVIDER_SIZE);
        // A weight of 1 gives all extra height to the top (the document), so the selection list
        // below keeps its size when the window is resized.
        splitPane.setResizeWeight(1d);
        add(splitPane, BorderLayout.CENTER);
        return splitPane;
    }

    private JPanel initStatusPanel() {
        JPanel statusPanel = new JPanel();
        JPanel container = new JPanel(new BorderLayout());
        statusPanel.setLayout(new GridBagLayout());
        statusPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

        JPanel topPanel = new JPanel(new BorderLayout());
        JLabel progressLabel = new JLabel("Loading document...", SwingConstants.CENTER);
        progressLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        topPanel.add(progressLabel, BorderLayout.NORTH);
        topPanel.add(progressBar, BorderLayout.SOUTH);
        statusPanel.add(topPanel);
        progressBar.setPreferredSize(new Dimension(200, progressBar.getPreferredSize().height));
        progressLabel.setPreferredSize(new Dimension(200, progressLabel.getPreferredSize().height));
        container.add(statusPanel, BorderLayout.CENTER);
        splitPane.setTopComponent(container);
        return statusPanel;
    }

    public void setLoadedListener(Runnable action) {
        docLoadedListener = action;
    }

    @Override
    protected void afterEngineInitialized() {
        viewerService = new DocumentViewerService(engine);
        referenceLinkingService = new ReferenceLinkingService(this, engine);
    }

    @Override
    protected void onDocLoadingProgress(int newValue) {
        // The progress callback is posted to the event dispatch thread, where Swing components
        // must be updated.
        SwingUtilities.invokeLater(() -> progressBar.setValue(newValue));
    }

    @Override
    protected void onDocLoaded() {
        // The list gets the document's model before the services are registered. The web view then
        // replaces the loading status as the top component, and the toolbar and load listener come
        // last, once the finished UI is in place.
        SwingUtilities.invokeLater(() -> {
            selectionListPanel.getView().setModel(documentModel.getListModel());
            DocumentServiceRegistry.register(engine, viewerService, selectionBridge, referenceLinkingService);
            viewerService.status();
            mainPanel.add(jfxPanel, BorderLayout.CENTER);
            splitPane.setTopComponent(mainPanel);
            remove(statusPanel);
            revalidate();
            splitPane.setBottomComponent(selectionListPanel); 
            toolBar.setComponentsEnabled(true);
            docLoadedListener.run();
        });
    }

    public void register(GuiFragmentModel fragModel) {
        fragModel.addListener(fragModelListener);
    }

    public void unregister(GuiFragmentModel fragModel) {
        fragModel.removeListener(fragModelListener);
    }

    public void register(StructureTableModel tableModel) {
        tableModel.addListSelectionListener(tableModelListener);
    }

    public void unregister(StructureTableModel tableModel) {
        tableModel.removeListSelectionListener(tableModelListener);
    }

    /**
     * All markers are cleared, then each reference is marked. The page scrolls only to the first
     * reference in iteration order, and not at all while scrolling is suspended. Example: [a, b]
     * marks both and scrolls to a; an empty collection only clears the markers.
     */
    public void updateReferenceMarker(Collection<String> references) {
        if (!isLoaded()) {
            return;
        }
        viewerService.clearReferenceMarkers();
        boolean first = true;
        for (String ref : references) {
            viewerService.markReference(ref);
            if (!referenceScrollingSuspended && first) {
                first = false;
                viewerService.scrollToDefinition(ref);
            }
        }
        logger.log(Level.FINEST, "References updated");
    }

    public void suspendReferenceScrolling() {
        referenceScrollingSuspended = true;
    }

    public void restoreReferenceScrolling() {
        referenceScrollingSuspended = false;
    }

    public DocumentViewerService getViewerService() {
        return viewerService;
    }

    public ReferenceLinkingService getReferenceLinkingService() {
        return referenceLinkingService;
    }
    
    public void enterAnnotationMode(ReferenceLinkingSupport component) {
        if (!isLoaded()) {
            return;
        }
        // The service and toolbar switch modes right away. Whether the page selection is valid is
        // asked on the JavaFX thread, and the answer is applied back on the event dispatch thread.
        referenceLinkingService.enterAnnotationMode();
        toolBar.enterAnnotationMode();
        Platform.runLater(() -> {
            boolean validSelection = referenceLinkingService.checkSelection();
            SwingUtilities.invokeLater(() -> {
                // Without a target component, a valid selection goes straight to
                // ReferenceLinkingUtil.fixSelected. Otherwise the linking panel is shown for the
                // component, with Confirm enabled only if the selection is valid.
                if (component == null && validSelection) {
                    ReferenceLinkingUtil.fixSelected(this);
                } else {
                    refLinkingPanel.setTargetComponent(component);
                    refLinkingPanel.setConfirmEnabled(validSelection);
                    refLinkingPanel.setVisible(true);
                }
            });
        });
        revalidate();
        repaint();
        // The flag is set before the asynchronous selection check finishes.
        annotationMode = true;
    }
    
    public void exitAnnotationMode() {
        // Exits only when annotationMode is set, so calling this again, or before entering the
        // mode, does nothing.
        if (!annotationMode) {
            return;
        }
        referenceLinkingService.exitAnnotationMode();
        toolBar.exitAnnotationMode();
        refLinkingPanel.setVisible(false);
        revalidate();
        repaint();
        annotationMode = false;
    }

    public void onTextSelectionChange(boolean isLinkingEnabled) {
        if (!isLoaded()) {
            return;
        }
        
        // Selection changes outside annotation mode leave the linking panel untouched.
        if (!annotationMode) {
            return;
        }
        refLinkingPanel.setConfirmEnabled(isLinkingEnabled);
    }

    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    public void save() {
        // executeScript must run on the JavaFX thread, so a call from any other thread reposts
        // itself there. outerHTML does not include the doctype, so it is prepended before the HTML
        // is handed to the worker.
        if (Platform.isFxApplicationThread()) {
            String content = "<!DOCTYPE html>" + engine.executeScript("document.documentElement.outerHTML");
            requestProcessor.submit(() -> save(content));
        } else {
            Platform.runLater(this::save);
        }
    }

    private void save(String content) {
        try {
            Document document = Jsoup.parse(content);
            // Strips selection-highlight classes so the saved file does not keep the transient
            // page selection; the elements' other classes remain.
            for (Element element : document.select(".ui-selected,.extendedSelection")) {
                element.removeClass("ui-selected").removeClass("extendedSelection");
            }
            Document.OutputSettings outputSettings = document.outputSettings();
            // Pretty printing is turned off so the saved HTML keeps the page's own whitespace.
            outputSettings.prettyPrint(false);
            document.outputSettings(outputSettings);
            documentSaver.saveDocument(documentFile, document.html());
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void setDocumentSaver(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    public String getContextKey() {
        return documentModel.getContextKey();
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }
}
