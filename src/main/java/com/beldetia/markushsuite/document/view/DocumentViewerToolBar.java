/*
 * Builds the document viewer's horizontal tool bar and forwards its controls to the DocumentViewer
 * passed in. The zoom buttons call the viewer directly, while the two selection-mode toggles, the
 * reference-scrolling toggle and the search field call its viewer service. The constructor lays
 * the components out first and attaches listeners only afterwards, so the preset selections fire
 * nothing. The viewer can hide the mode-related controls during annotation work and can enable or
 * disable the controls as a block.
 */
package com.beldetia.markushsuite.document.view;

import com.beldetia.markush.view.AbstractToolBar;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentViewerToolBar extends AbstractToolBar {

    private final DocumentViewer documentViewer;

    private final JButton zoomInButton = createButton("view/zoom_in24.png", "Zoom in (Ctrl++)");
    private final JButton zoomOutButton = createButton("view/zoom_out24.png", "Zoom out (Ctrl+-)");
    private final JToggleButton strucSelectionButton = createToggleButton("marvin/select_structure24.png", "Structure selection");
    private final JToggleButton textSelectionButton = createToggleButton("marvin/select_text24.png", "Text selection");
    private final JToggleButton scrollToReferenceButton = createToggleButton("chemcurator/synch_doc_with_editor24.png", "Toggle scrolling to reference");
    private final JButton fixNameButton = createButton("chemcurator/fix_name24.png", "Fix annotation");

    private final JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JTextField searchField = new JTextField();

    private final JToolBar.Separator separator1 = createSeparator();
    private final JToolBar.Separator separator2 = createSeparator();
    private final JToolBar.Separator separator3 = createSeparator();


    /**
     * The viewer is stored before addActionHandlers runs because every listener dereferences
     * documentViewer when it fires.
     */
    public DocumentViewerToolBar(final DocumentViewer view) {
        super(true);
        this.documentViewer = view;
        initButtons();
        addActionHandlers();
    }

    private void initButtons() {
        add(zoomInButton);
        add(zoomOutButton);
        add(separator1);
        add(strucSelectionButton);
        add(textSelectionButton);
        add(separator2);
        // Reference scrolling starts switched on. This runs before the item listener exists, so
        // setReferenceScrolling is not called for this initial state.
        scrollToReferenceButton.setSelected(true);
        add(scrollToReferenceButton);
        add(separator3);
        add(fixNameButton);     
                
        // The field gets a fixed 150 by 22 preferred size. Inside a right-aligned FlowLayout panel
        // with 2-pixel top and bottom padding, it keeps that size rather than stretching to the
        // tool bar's height.
        searchField.setPreferredSize(new Dimension(150, 22));
        searchPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        searchPanel.add(searchField);
        add(searchPanel);
                
        // The group makes structure and text selection mutually exclusive. Structure selection is
        // the initial mode, and it is set without notifying the viewer service.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(strucSelectionButton);
        buttonGroup.add(textSelectionButton);
        strucSelectionButton.setSelected(true);
    }
        
    private void addActionHandlers() {

        zoomInButton.addActionListener((ActionEvent e) -> {
            documentViewer.zoomIn();
        });

        zoomOutButton.addActionListener((ActionEvent e) -> {
            documentViewer.zoomOut();
        });

        // Only SELECTED is acted on, because when the group switches modes the button losing
        // selection also fires a DESELECTED event, which must not trigger a mode call.
        strucSelectionButton.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                documentViewer.getViewerService().structureSelectionMode();
            }
        });

        textSelectionButton.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                documentViewer.getViewerService().textSelectionMode();
            }
        });

        // Unlike the mode toggles, both states are forwarded: for example, unchecking sends
        // setReferenceScrolling(false).
        scrollToReferenceButton.addItemListener((ItemEvent e) -> {
            boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
            documentViewer.getViewerService().setReferenceScrolling(enabled);
        });
        
        // Passes null to the viewer's enterAnnotationMode, so no target component is supplied.
        fixNameButton.addActionListener(e -> {
            documentViewer.enterAnnotationMode(null);
        });
        
        // Every insertion or removal re-runs the search on the current text, so results follow
        // typing without pressing Enter.
        searchField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                doSearch();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doSearch();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                doSearch();
            }
            
            // Runs two searches over the same text that differ in the second, third and fourth
            // boolean flags, always in this order on each edit.
            public void doSearch() {
                documentViewer.getViewerService().search(searchField.getText(), false, false, true, false, true, true);
                documentViewer.getViewerService().search(searchField.getText(), false, true, false, false, true, true);
            }
            
        });

        // Enter in the field fires this action listener, which uses the one-argument search
        // overload.
        searchField.addActionListener(e -> {
            documentViewer.getViewerService().search(searchField.getText());
        });
    }
    
    /**
     * Hides the selection toggles, the reference toggle, the fix button and all three separators,
     * leaving the zoom buttons and search panel visible. exitAnnotationMode restores exactly the
     * same set.
     */
    public void enterAnnotationMode(){
        strucSelectionButton.setVisible(false);
        textSelectionButton.setVisible(false);
        scrollToReferenceButton.setVisible(false);
        fixNameButton.setVisible(false);
        separator1.setVisible(false);
        separator2.setVisible(false);
        separator3.setVisible(false);
    }
    
    public void exitAnnotationMode(){
        strucSelectionButton.setVisible(true);
        textSelectionButton.setVisible(true);
        scrollToReferenceButton.setVisible(true);
        fixNameButton.setVisible(true); 
        separator1.setVisible(true);
        separator2.setVisible(true);
        separator3.setVisible(true);
    }

    
    /**
     * Covers the six buttons and the search field; the separators and the search panel itself are
     * left unchanged.
     */
    public void setComponentsEnabled(final boolean enabled) {
        zoomInButton.setEnabled(enabled);
        zoomOutButton.setEnabled(enabled);
        strucSelectionButton.setEnabled(enabled);
        textSelectionButton.setEnabled(enabled);
        scrollToReferenceButton.setEnabled(enabled);
        fixNameButton.setEnabled(enabled);
        searchField.setEnabled(enabled);
    }
        
}
