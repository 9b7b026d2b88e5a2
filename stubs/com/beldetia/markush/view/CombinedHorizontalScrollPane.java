/*
 * Stand-in for a component of the maker's Markush library, which can't be had: the main view scrolled
 * sideways with a fixed-width status panel at its right.
 */
package com.beldetia.markush.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CombinedHorizontalScrollPane extends JPanel {

    protected JPanel statusPanel;
    private final Component mainView;
    private final JScrollPane scrollPane;

    public CombinedHorizontalScrollPane(Component mainView, int statusPanelWidth) {
        super(new BorderLayout());
        this.mainView = mainView;
        scrollPane = new JScrollPane(mainView, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, BorderLayout.CENTER);
        statusPanel = new JPanel();
        statusPanel.setPreferredSize(new Dimension(statusPanelWidth, 0));
        add(statusPanel, BorderLayout.EAST);
    }

    @Override
    public Dimension getMinimumSize() {
        return withCellHeight(super.getMinimumSize());
    }

    @Override
    public Dimension getPreferredSize() {
        return withCellHeight(super.getPreferredSize());
    }

    /** At least a molecule list's cell height plus the scroll bar, so that whole pictures show. */
    private Dimension withCellHeight(Dimension size) {
        Object renderer = mainView instanceof JList ? ((JList<?>) mainView).getCellRenderer() : null;
        if (renderer instanceof AbstractMoleculeListCellRenderer) {
            Insets insets = scrollPane.getInsets();
            size.height = Math.max(size.height, ((AbstractMoleculeListCellRenderer) renderer).cellHeight
                    + scrollPane.getHorizontalScrollBar().getPreferredSize().height + insets.top + insets.bottom);
        }
        return size;
    }

    public Component getMainView() {
        return mainView;
    }
}
