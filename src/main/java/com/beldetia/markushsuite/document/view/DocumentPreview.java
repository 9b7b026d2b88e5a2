/*
 * Shows a Markush structure from a fragment model as an HTML document, with a card layout that
 * switches between the web view and a placeholder label. Each actual change of the model triggers
 * a re-render. The structure is turned into HTML on a background request processor, and the result
 * is loaded into the engine on the JavaFX thread only if it belongs to the latest submitted
 * structure. The scroll position is read before a reload and restored through the preview service
 * once loading completes. A right-click popup switches the document language between English and
 * Japanese, and the switch to Japanese is gated by a license check.
 */
package com.beldetia.markushsuite.document.view;

import beldetia.license.LicenseManager;
import beldetia.struc.Molecule;

import com.beldetia.markush.editor.model.FragmentModelListener;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.events.FragmentModelActualChangeEvent;
import com.beldetia.markush.editor.model.events.FragmentModelEvent;
import com.beldetia.markush.gui.util.DialogHandler;
import com.beldetia.markush.text.Markush2Text;
import com.beldetia.markushsuite.document.js.DocumentPreviewService;
import com.beldetia.markushsuite.document.js.DocumentServiceRegistry;
import com.beldetia.markushsuite.document.model.HtmlHeaderUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

public class DocumentPreview extends AbstractDocumentViewer {

    private static final String PLACEHOLDER_PANEL_ID = "PLACEHOLDER_PANEL";
    private static final String DOCUMENT_PANEL_ID = "DOCUMENT_PANEL";

    private static final String LABEL_NO_MARKUSH = "No Markush files opened.";
    private static final String LABEL_LOADING = "Loading...";
    private static final String LABEL_EXPORT_FAILED = "The Markush structure cannot be shown.";

    /**
     * Shared by all previews and allows up to five renderings at once, so results can finish out
     * of order; currentMarkush filters out the stale ones.
     */
    private static final RequestProcessor requestProcessor = new RequestProcessor(DocumentPreview.class.getName(), 5);

    private final CardLayout cardLayout;
    private final JLabel placeholderLabel;
    
    private GuiFragmentModel fragModel;
    private DocumentPreviewService previewService;
    /**
     * Scroll offsets captured before a reload and replayed in onDocLoaded(); zero for both means
     * the page starts at the top-left.
     */
    private int lastScrollTop = 0;
    private int lastScrollLeft = 0;
    /**
     * Identity of the most recently submitted structure; background results for any other
     * structure are dropped. It is volatile because updateDocument() writes it and the worker and
     * JavaFX threads read it.
     */
    private volatile Molecule currentMarkush = null;
    
    private Locale locale = Locale.ENGLISH;
    private List<Consumer<Locale>> documentLocaleChangeListeners = new ArrayList<>();

    /**
     * Only actual-change events trigger a re-render; other fragment model events are ignored.
     */
    private final FragmentModelListener fragModelListener = (FragmentModelEvent e) -> {
        if (e instanceof FragmentModelActualChangeEvent) {
            updateDocument();
        }
    };

    public DocumentPreview() {
        placeholderLabel = new JLabel(LABEL_NO_MARKUSH, JLabel.CENTER);
        placeholderLabel.setForeground(Color.LIGHT_GRAY);
        final JPanel placeholderPanel = new JPanel();
        placeholderPanel.setLayout(new GridBagLayout());
        placeholderPanel.add(placeholderLabel);

        cardLayout = new CardLayout();

        setLayout(cardLayout);
        add(jfxPanel, DOCUMENT_PANEL_ID);
        add(placeholderPanel, PLACEHOLDER_PANEL_ID);
        
        // The handler runs on the JavaFX thread, so the Swing popup is built and shown on the Swing
        // thread.
        setOnMousePressed((MouseEvent e) -> {
            if (e.getButton() == MouseButton.SECONDARY) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                SwingUtilities.invokeLater(() -> new PopupMenuImpl().show(this, x, y));
            }
        });

        // The placeholder stays visible until a document finishes loading while a model is set.
        cardLayout.show(this, PLACEHOLDER_PANEL_ID);
    }

    @Override
    protected void afterEngineInitialized() {
        previewService = new DocumentPreviewService(engine);
    }

    @Override
    protected void onDocLoadingProgress(int newValue) {
    }

    @Override
    protected void onDocLoaded() {
        // Registration is repeated after each completed load, before the service is used for
        // status and scrolling.
        DocumentServiceRegistry.register(engine, previewService);

        // calling status() to ensure the status in js side
        previewService.status();
        
        // Only non-zero offsets are replayed, so a fresh document keeps its initial position.
        if (lastScrollTop != 0 || lastScrollLeft != 0) {
            previewService.jumpTo(lastScrollTop, lastScrollLeft);
        }
        
        SwingUtilities.invokeLater(() -> {
            // The model may have been cleared while the page was loading; in that case the
            // placeholder stays visible.
            if (fragModel != null) {
                cardLayout.show(this, DOCUMENT_PANEL_ID);
            }
        });
    }
    
    public void addDocumentLocaleListener(Consumer<Locale> listener) {
        documentLocaleChangeListeners.add(listener);
    }

    public void setFragmentModel(GuiFragmentModel fragModel) {
        // Detaching the old listener first keeps a replaced model from still triggering re-renders
        // here.
        if (this.fragModel != null) {
            this.fragModel.removeListener(fragModelListener);
        }
        this.fragModel = fragModel;
        if (this.fragModel != null) {
            this.fragModel.addListener(fragModelListener);
        }
        // Passing false makes the load reset the stored scroll offsets, so a newly set model opens
        // at the top.
        updateDocument(false);
    }
    
    public void setDocumentLocale(Locale locale) {
        // Public calls suppress the locale listeners; only choices made in the popup menu notify
        // them.
        setDocumentLocale(locale, true);
    }
    
    private void setDocumentLocale(Locale locale, boolean suppressListeners) {
        SwingUtilities.invokeLater(() -> {
            // Runs on the Swing thread, so the comparison, the license dialog and the listener
            // calls all happen there; setting the same locale again does nothing.
            if (!this.locale.equals(locale)) {
                // Switching to Japanese without the required license shows a warning and leaves
                // the locale and the document unchanged.
                if (locale.equals(Locale.JAPANESE) && !LicenseManager.isLicensed("Japanese Name to Structure")) {
                    DialogHandler.showWarningMessageDialog(this, "<html>Additional license required, please contact sales@vendor.example</html>", "Additional license required");
                    return;
                }
                this.locale = locale;
                updateDocument();
                if (!suppressListeners) {
                    for (Consumer<Locale> listener : documentLocaleChangeListeners) {
                        listener.accept(locale);
                    }
                }
            }
        });
    }
    
    public void updateDocument() {
        updateDocument(true);
    }
    
    /**
     * With no model, the placeholder shows the no-Markush text; otherwise it shows the loading
     * text while the HTML is built in the background.
     */
    private void updateDocument(boolean preserveScrollLocation) {
        if (fragModel == null) {
            placeholderLabel.setText(LABEL_NO_MARKUSH);
            cardLayout.show(this, PLACEHOLDER_PANEL_ID);
        } else {
            placeholderLabel.setText(LABEL_LOADING);
            
            Molecule markush = fragModel.getMarkush();
            // Recorded before submitting, so any earlier task that is still running finds its
            // structure no longer current.
            currentMarkush = markush;
            
            requestProcessor.submit(()-> {
                updateDocument(markush, preserveScrollLocation);
            });
        }
    }
    
    /**
     * Runs on a request processor thread: builds HTML with the current locale and the script
     * headers, then hands loading over to the JavaFX thread.
     */
    private void updateDocument(Molecule markush, boolean preserveScrollLocation) {
        try {
            Markush2Text m2t = new Markush2Text(markush, Collections.emptyList(), Markush2Text.DocumentFormat.HTML, locale);
            m2t.configureHtmlHeader(head -> HtmlHeaderUtils.connectFiles(head, "",
                    HtmlHeaderUtils.Script.JQUERY,
                    HtmlHeaderUtils.Script.MARKUSH_COMMON,
                    HtmlHeaderUtils.Script.MARKUSH_EDITOR));
            String content = m2t.getContent();
            Platform.runLater(()-> {
                if (markush == currentMarkush) {
                    // ensures only the most recently submitted markush gets displayed
                    if (isLoaded() && preserveScrollLocation) {
                        // Offsets are read from the page still shown, before loadContent replaces
                        // it; otherwise they reset to zero so the new page starts at the top.
                        lastScrollTop = previewService.getCurrentScrollTop();
                        lastScrollLeft = previewService.getCurrentScrollLeft();
                    } else {
                        lastScrollTop = 0;
                        lastScrollLeft = 0;
                    }
                    engine.loadContent(content);
                }
            });
        } catch (IOException ex) {
            // A failed export is logged, and the placeholder says so instead of a stale page.
            logger.log(Level.WARNING, "Failed to export Markush structure to document.", ex);
            SwingUtilities.invokeLater(() -> {
                // Uses the same currentness check as the success path, so a failed export for an
                // older structure cannot hide a newer document.
                if (markush == currentMarkush) {
                    placeholderLabel.setText(LABEL_EXPORT_FAILED);
                    cardLayout.show(this, PLACEHOLDER_PANEL_ID);
                }
            });
        }
    }

    
    private class PopupMenuImpl extends JPopupMenu {
        
        public PopupMenuImpl() {
            // Only the item for the other language is enabled; any non-English locale enables the
            // English item.
            boolean isCurrentLocaleEnglish = DocumentPreview.this.locale.equals(Locale.ENGLISH);
            
            JMenuItem localeEnglish = new JMenuItem("Set language: English");
            JMenuItem localeJapanese = new JMenuItem("Set language: Japanese");
            
            add(localeEnglish).setEnabled(!isCurrentLocaleEnglish);
            add(localeJapanese).setEnabled(isCurrentLocaleEnglish);

            localeEnglish.addActionListener(e -> setDocumentLocale(Locale.ENGLISH, false));
            localeJapanese.addActionListener(e -> setDocumentLocale(Locale.JAPANESE, false));
        }
    }
}
