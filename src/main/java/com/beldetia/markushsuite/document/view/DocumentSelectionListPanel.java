/*
 * Wraps a document selection list view in a combined horizontal scroll pane and adds a fixed-width
 * status panel that shows how many entries are selected. The view is created for the given
 * reference viewer, handed to the superclass and read back through getMainView(), and it shows a
 * drag-and-drop hint while empty. The status label is refreshed on every list selection event and
 * once during construction.
 */
package com.beldetia.markushsuite.document.view;

import com.beldetia.markush.document.ReferenceViewer;
import com.beldetia.markush.view.CombinedHorizontalScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

/**
 * Adds some hints to {@link DocumentSelectionListView}.
 */
public class DocumentSelectionListPanel extends CombinedHorizontalScrollPane {
    
    private static final String EMPTY_LIST_HINT
            = "Select structures in the document to drag-and-drop them into Markush structures or compound lists.";
    
    private static final String STATUS_LABEL_PATTERN = "Selected: %d";
    private static final int STATUS_PANEL_WIDTH = 120;
    
    private final DocumentSelectionListView listView;
    private final JLabel statusLabel;
    
    public DocumentSelectionListPanel(ReferenceViewer referenceViewer) {
        super(new DocumentSelectionListView(referenceViewer), STATUS_PANEL_WIDTH);
        listView = (DocumentSelectionListView)getMainView();
        listView.setEmptyListHint(EMPTY_LIST_HINT);
        
        statusLabel = new JLabel("", JLabel.CENTER);
        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        listView.addListSelectionListener(e -> updateLabel());
        updateLabel();
    }
    
    public DocumentSelectionListView getView() {
        return listView;
    }
    
    private void updateLabel() {
        // Example: three selected entries show "Selected: 3" in black, while none shows "Selected:
        // 0" in gray.
        int count = listView.getSelectedIndices().length;
        statusLabel.setText(String.format(STATUS_LABEL_PATTERN, count));
        statusLabel.setForeground(count > 0 ? Color.BLACK : Color.GRAY);
    }
}
