/*
 * A bar with a bold instruction label and an optional checkbox on the left and OK and Cancel
 * buttons at the bottom right, driven by a DocumentViewer. setTargetComponent chooses the mode:
 * with a ReferenceLinkingSupport target, OK links to it and passes the checkbox state, and with
 * null, OK calls ReferenceLinkingUtil.fixSelected instead. Cancel hands back to the viewer's
 * exitAnnotationMode, and setConfirmEnabled lets the viewer switch OK on or off.
 */
package com.beldetia.markushsuite.document.view;

import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markush.view.AbstractDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReferenceLinkingPanel extends JPanel {

    private static final String REFERENCE_LINKING_LABEL = "<html><font color=#000080><b>Select text referring to the structure.</b></font></html>";
    private static final String ANNOTATION_FIXING_LABEL = "<html><font color=#000080><b>Select text to add or fix structure annotation.</b></font></html>";

    private final JPanel contentPanel = new JPanel();
    private final JPanel controlPanel = new JPanel();
    private final JPanel labelPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();

    private final JLabel label = new JLabel("");
    /**
     * Constructed checked, but arrangeLayout unchecks it, so it starts cleared.
     */
    private final JCheckBox dictionaryCheckBox = new JCheckBox("Add to local dictionary", true);
    
    private final JButton confirmButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");

    private final DocumentViewer documentViewer;

    /**
     * Null selects annotation fixing; this is set through setTargetComponent.
     */
    private ReferenceLinkingSupport component;

    public ReferenceLinkingPanel(final DocumentViewer documentViewer) {
        this.documentViewer = documentViewer;

        confirmButton.addActionListener((ActionEvent e) -> {
            confirmSelection();
        });
        cancelButton.addActionListener((ActionEvent e) -> {
            documentViewer.exitAnnotationMode();
        });

        arrangeLayout();
    }

    /**
     * The panel hides itself before the work runs. The target is read at click time, so the last
     * value passed to setTargetComponent decides the branch.
     */
    private void confirmSelection() {
        setVisible(false);
        if (component != null) {
            ReferenceLinkingUtil.link(documentViewer, component, dictionaryCheckBox.isSelected());
        } else {
            ReferenceLinkingUtil.fixSelected(documentViewer);
        }
    }
    
    

    /**
     * In fixing mode the checkbox is hidden and the label gets 3 pixels of top padding; linking
     * mode shows the checkbox and removes that padding.
     */
    public void setTargetComponent(ReferenceLinkingSupport component) {
        this.component = component;
        if (component == null) {
            dictionaryCheckBox.setVisible(false);
            label.setText(ANNOTATION_FIXING_LABEL);
            label.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        } else {
            dictionaryCheckBox.setVisible(true);
            label.setText(REFERENCE_LINKING_LABEL);
            label.setBorder(null);
        }

    }

    public void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    private void arrangeLayout() {
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));

        // The label panel sits west and the controls east; the buttons are placed south in the
        // control panel so they line up with the bottom of the label column.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(contentPanel);

        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(labelPanel, BorderLayout.WEST);
        contentPanel.add(controlPanel, BorderLayout.EAST);
        
        label.setFont(label.getFont().deriveFont(13f));
        // The negative left inset shifts the checkbox 2 pixels left, and the label panel's
        // 10-pixel side padding surrounds both rows.
        dictionaryCheckBox.setMargin(new Insets(5, -2, 0, 0));
        dictionaryCheckBox.setSelected(false);
        labelPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
        labelPanel.add(label);
        labelPanel.add(dictionaryCheckBox);

        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(buttonPanel, BorderLayout.SOUTH);
        confirmButton.setPreferredSize(AbstractDialog.BUTTON_SIZE);
        cancelButton.setPreferredSize(AbstractDialog.BUTTON_SIZE);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(confirmButton);
        buttonPanel.add(cancelButton);

        revalidate();
    }
}
