/*
 * Stand-in for the dialog base of the maker's Markush library, which can't be had: a modal JDialog with
 * a content panel and OK and Cancel buttons that call onOK and onCancel (Escape and closing the window
 * cancel too).
 */
package com.beldetia.markush.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class AbstractDialog extends JDialog {

    public static final Dimension BUTTON_SIZE = new Dimension(80, 26);
    public static final Color SELECTED_BACKGROUND = new Color(184, 207, 229);

    protected JPanel contentPane;
    protected JButton buttonOK;
    protected JButton buttonCancel;

    /**
     * @param resizable whether the user may resize the dialog
     */
    protected AbstractDialog(String title, String okText, String cancelText, boolean resizable) {
        setTitle(title);
        setModal(true);
        setResizable(resizable);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        buttonOK = new JButton(okText);
        buttonCancel = new JButton(cancelText);
        buttonOK.setPreferredSize(BUTTON_SIZE);
        buttonCancel.setPreferredSize(BUTTON_SIZE);
        buttonOK.addActionListener(e -> onOK());
        buttonCancel.addActionListener(e -> onCancel());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(buttonOK);
        buttons.add(buttonCancel);
        contentPane.add(buttons, BorderLayout.SOUTH);
        setContentPane(contentPane);
        getRootPane().setDefaultButton(buttonOK);
        contentPane.registerKeyboardAction(e -> onCancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
    }

    protected abstract void onOK();

    protected abstract void onCancel();
}
