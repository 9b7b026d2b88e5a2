/*
 * Shows the document's annotated structures as thumbnails in a list laid out as one horizontal
 * strip, and lets the user edit, remove, copy or select them. Double-click, Enter/F2 and the
 * popup's Edit item all lead to editStructure. It opens an editor dialog and, on save, updates the
 * DocumentModel, then notifies the reference linking service and saves the document on the JavaFX
 * thread. Delete and the popup's Remove go through removeSelectedAnnotations, which asks for
 * confirmation before changing anything. Both paths cast the ReferenceViewer given to the
 * constructor to DocumentViewer, so it must be one.
 */
package com.beldetia.markushsuite.document.view;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.icons.Icons;
import com.beldetia.markush.datatransfer.DocumentSelectionListComponent;
import com.beldetia.markush.datatransfer.DocumentTransferHandler;
import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.document.ReferenceViewer;
import com.beldetia.markush.gui.util.DialogHandler;
import com.beldetia.markush.view.AbstractMoleculeListCellRenderer;
import com.beldetia.markush.view.ListViewWithHint;
import com.beldetia.markush.view.MoleculeToolTip;
import com.beldetia.markush.view.StructureEditorDialog;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.google.common.collect.Sets;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DocumentSelectionListView extends ListViewWithHint<Molecule> implements DocumentSelectionListComponent
        , ChangeListener {

    /**
     * Only ever used as a DocumentViewer; any other ReferenceViewer makes editStructure and
     * removeSelectedAnnotations fail with a ClassCastException.
     */
    private final ReferenceViewer referenceViewer;

    public DocumentSelectionListView(ReferenceViewer referenceViewer) {
        this.referenceViewer = referenceViewer;
        
        setCellRenderer(new MoleculeCellRenderer());
        setDragEnabled(true);
        setTransferHandler(new DocumentTransferHandler());
        // VERTICAL_WRAP with a visible row count of 1 fills each column with a single cell, so the
        // items run left to right in one row.
        setLayoutOrientation(JList.VERTICAL_WRAP);
        setVisibleRowCount(1);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // A non-null tool tip text registers the list with the ToolTipManager; the actual tip
        // comes from createToolTip, so the text itself is never shown.
        setToolTipText("");

        addMouseListener(new MouseAdapterImpl());
        addKeyListener(new KeyAdapterImpl());
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        return MoleculeToolTip.createToolTipLocation(this, e.getPoint());
    }

    @Override
    public JToolTip createToolTip() {
        // Falls back to the empty tip when the list is taller than the limit, when the mouse is
        // outside, or when no cell is found. Otherwise it shows the hovered molecule, but only if
        // a tip position can be computed.
        if (getHeight() > MoleculeToolTip.SIZE_LIMIT_TO_DISPLAY) {
            return MoleculeToolTip.EMPTY_TOOL_TIP;
        }
        Point mousePosition = getMousePosition();
        if (mousePosition == null) {
            return MoleculeToolTip.EMPTY_TOOL_TIP;
        }
        // locationToIndex returns the nearest cell, so -1 occurs only for an empty model; hovering
        // past the last cell still shows that cell's molecule.
        int index = locationToIndex(mousePosition);
        if (index == -1) {
            return MoleculeToolTip.EMPTY_TOOL_TIP;
        }
        Molecule mol = getModel().getElementAt(index);
        Point pos = MoleculeToolTip.createToolTipLocation(this, mousePosition);
        return pos != null ? new MoleculeToolTip(mol) : MoleculeToolTip.EMPTY_TOOL_TIP;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.requestFocus();
        // Selects every item from 0 to size-1, so whatever change fires this leaves the whole list
        // selected and focused.
        getSelectionModel().setSelectionInterval(0, getModel().getSize() - 1);
    }

    public ReferenceViewer getReferenceViewer() {
        return referenceViewer;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Makes the list fill the viewport height so there is no vertical scrolling; the renderer
        // then sizes its cells from that height.
        return true;
    }
    
    /**
     * Squares every thumbnail to the list's inner height, so the single row of cells grows and
     * shrinks with the panel.
     */
    @SuppressWarnings("rawtypes")
    class MoleculeCellRenderer extends AbstractMoleculeListCellRenderer {
        MoleculeCellRenderer() {
            super(100, 100, 3);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Molecule> list,
                Molecule mol, int index, boolean isSelected, boolean cellHasFocus) {
            // The inner area excludes border insets, and both sides take its height. For example,
            // a 130 px tall list with a 5 px border top and bottom renders 120x120 cells.
            Rectangle rectangle = SwingUtilities.calculateInnerArea(list, null);
            width = rectangle.height;
            height = rectangle.height;
            return super.getListCellRendererComponent(list, mol, index, isSelected, cellHasFocus);
        }
    }
    
    /**
     * Selecting the index first highlights the item being edited. The input molecule is read from
     * the document model's list model, which onDocLoaded installs as this list's model. The dialog
     * only calls saveAction when the user saves.
     */
    private void editStructure(int index) {
        setSelectedIndex(index);
        DocumentViewer docViewer = (DocumentViewer) referenceViewer;
        DocumentModel docModel = docViewer.getDocumentModel();
        Molecule input = docModel.getListModel().getElementAt(index);
        Consumer<Molecule> saveAction = mol -> {
            // The reference is read from the original list item, not the edited molecule, so the
            // model lookup keys on what the list held before editing.
            String molRef = DocumentReferenceUtils.getReferenceProperty(input);
            // The model is updated before export. If the export throws, the change stays in the
            // model, but the page is not updated and nothing is saved.
            List<String> references = docModel.updateStructureWithReference(molRef, mol);
            try {
                String smiles = MolExporter.exportToFormat(mol, "cxsmarts");
                // The linking service talks to the web engine, so this work runs on the JavaFX
                // thread; the references travel as one comma-joined string.
                Platform.runLater(() -> {
                    docViewer.getReferenceLinkingService().updateMoleculeWithReferences(String.join(",", references), smiles);
                    docViewer.save();
                });
            } catch (IOException ex) {
                Logger.getLogger(DocumentSelectionListView.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
            }
        };
        StructureEditorDialog.editStructure("Edit structure", input, saveAction);
    }

    /**
     * locationToIndex picks the nearest cell even for a point in empty space; the bounds check
     * turns such clicks into -1.
     */
    private int getClickedIndex(MouseEvent mouseEvent) {
        int index = locationToIndex(mouseEvent.getPoint());
        return (index != -1) && getCellBounds(index, index).contains(mouseEvent.getPoint()) ? index : -1;
    }

    /**
     * Popup actions work on the current selection. Only when nothing is selected does the clicked
     * cell become the selection.
     */
    private void ensureSelection(int currentIndex) {
        if (getSelectedIndex() == -1) {
            setSelectedIndex(currentIndex);
        }
    }

    /**
     * For each selected item, its reference is expanded to all equivalent references, and only
     * those also among the model's selected references are deleted. Example: item "r1" is
     * equivalent to {r1, r2, r3} and the selected references are {r2, r3, r9}, so {r2, r3} is
     * deleted. The model changes on this thread, while the page update and save are posted to the
     * JavaFX thread.
     */
    private void removeSelectedAnnotations() {
        if (getSelectedIndex() == -1) {
            return;
        }
        DocumentViewer docViewer = (DocumentViewer) referenceViewer;
        DocumentModel docModel = docViewer.getDocumentModel();
        int response = DialogHandler.showConfirmDialog(docViewer,
                "Remove selected annotation(s) from the document?",
                "Remove Annotation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (response != JOptionPane.YES_OPTION) {
            return;
        }
        // These are the model's own selected references, fed by the page's selection through the
        // selection bridge; they are not the list indices selected here.
        Set<String> selectedRefs = docModel.getSelectedReferences();
        Set<String> refsToDelete = new HashSet<>();
        for (int index : getSelectedIndices()) {
            Molecule mol = docModel.getListModel().getElementAt(index);
            String ref = DocumentReferenceUtils.getReferenceProperty(mol);
            Set<String> refs = new HashSet<>(docModel.getEquivalentReferences(ref));
            refsToDelete.addAll(Sets.intersection(refs, selectedRefs));
        }
        docModel.removeAnnotations(refsToDelete);
        Platform.runLater(() -> {
            docViewer.getReferenceLinkingService().removeAnnotations(String.join(",", refsToDelete));
            docViewer.save();
        });
    }

    /**
     * getSelectedIndex returns the lowest selected index, so with several items selected Enter/F2
     * edit the first one. Each handled key is consumed even when it changes nothing, so it goes no
     * further.
     */
    private class KeyAdapterImpl extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent event) {
            switch (event.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_F2:
                    if (getSelectedIndex() != -1) {
                        editStructure(getSelectedIndex());
                    }
                    event.consume();
                    break;
                case KeyEvent.VK_ESCAPE:
                    clearSelection();
                    event.consume();
                    break;
                case KeyEvent.VK_DELETE:
                    removeSelectedAnnotations();
                    event.consume();
                    break;
            }
        }
        
    }

    private class MouseAdapterImpl extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            doPopUp(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            doPopUp(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                int index = locationToIndex(e.getPoint());
                // Same bounds check as getClickedIndex, so a double-click on empty space after the
                // last cell edits nothing.
                if (index != -1 && getCellBounds(index, index).contains(e.getPoint())) {
                    editStructure(index);
                }
            }
        }
    }

    private void doPopUp(MouseEvent e) {
        // No menu is shown for an empty list. A new popup is built on each trigger, so its enabled
        // items reflect this click and the current selection.
        if (getModel().getSize() > 0 && e.isPopupTrigger()) {
            SelectionListPopUp popUp = new SelectionListPopUp(e);
            popUp.show(DocumentSelectionListView.this, e.getX(), e.getY());
        }
    }

    private class SelectionListPopUp extends JPopupMenu {
        
        private final JMenuItem editStructure = new JMenuItem("Edit...", Icons.getIcon("marvin/sketch_mode16.png"));
        private final JMenuItem removeAnnotation = new JMenuItem("Remove", Icons.getIcon("common/remove16.png"));
        private final JMenuItem copy = new JMenuItem("Copy", Icons.getIcon("common/copy16.png"));
        private final JMenuItem selectAll = new JMenuItem("Select All");
        private final JMenuItem clearSelection = new JMenuItem("Clear Selection");

        SelectionListPopUp(MouseEvent mouseEvent) {
            // Accelerators here only label the items; Enter and Delete are acted on by
            // KeyAdapterImpl, and Ctrl+C and Ctrl+A are not handled by this class.
            editStructure.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            removeAnnotation.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
            selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));

            add(editStructure);
            add(removeAnnotation);
            addSeparator();
            add(copy);
            addSeparator();
            add(selectAll);
            add(clearSelection);
            // On a cell, every item is enabled and Edit targets that cell. Remove and Copy still
            // act on an existing selection, since ensureSelection only selects the clicked cell
            // when nothing is selected. Off the cells, Edit is disabled, and Remove and Copy are
            // disabled too if nothing is selected.
            int index = DocumentSelectionListView.this.getClickedIndex(mouseEvent);
            if (index == -1) {
                editStructure.setEnabled(false);
                if (DocumentSelectionListView.this.getSelectedIndex() == -1) {
                    removeAnnotation.setEnabled(false);
                    copy.setEnabled(false);
                }
            }
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            DocumentSelectionListView listView = DocumentSelectionListView.this;
            TransferHandler transferHandler = listView.getTransferHandler();

            // The index is captured when the popup is built; Edit is disabled when it is -1, so
            // editStructure never receives -1 from here.
            editStructure.addActionListener(e -> DocumentSelectionListView.this.editStructure(index));
            removeAnnotation.addActionListener(e -> {
                DocumentSelectionListView.this.ensureSelection(index);
                DocumentSelectionListView.this.removeSelectedAnnotations();
            });
            copy.addActionListener(e -> {
                DocumentSelectionListView.this.ensureSelection(index);
                // Copy goes through the list's DocumentTransferHandler, exporting the selected
                // items to the system clipboard.
                transferHandler.exportToClipboard(listView, clipboard, TransferHandler.COPY);
            });
            selectAll.addActionListener(e -> DocumentSelectionListView.this.setSelectionInterval(0,
                    DocumentSelectionListView.this.getModel().getSize() - 1));
            clearSelection.addActionListener(e -> DocumentSelectionListView.this.clearSelection());
        }
    }
}
