/*
 * Stand-in for a component of the maker's Markush library, which can't be had: the main view scrolled
 * sideways with a fixed-width status panel at its right.
 */
package com.beldetia.markush.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CombinedHorizontalScrollPane extends JPanel {

    protected JPanel statusPanel;
    private final Component mainView;

    public CombinedHorizontalScrollPane(Component mainView, int statusPanelWidth) {
        super(new BorderLayout());
        this.mainView = mainView;
        add(new JScrollPane(mainView, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        statusPanel = new JPanel();
        statusPanel.setPreferredSize(new Dimension(statusPanelWidth, 0));
        add(statusPanel, BorderLayout.EAST);
    }

    public Component getMainView() {
        return mainView;
    }
}
