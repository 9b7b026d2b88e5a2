/*
 * Stand-in for the licence manager dialog of the maker's licensing library (beldetia.license),
 * which can't be had. It only says that no licence can be added.
 */
package beldetia.license;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Creates the licence manager dialog.
 */
public final class LicenseManagerGUI {

    public static final String TITLE = "License Manager";
    public static final String MESSAGE = "No license can be added here.";

    private LicenseManagerGUI() {
    }

    /**
     * A plain dialog telling that no licence can be added, with a Close button.
     */
    public static JDialog createDialog(Component parent) {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, TITLE);
        JLabel label = new JLabel(MESSAGE);
        label.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        JButton close = new JButton("Close");
        close.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        dialog.add(label, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }
}
