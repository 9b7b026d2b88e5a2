/*
 * Stand-in for the scaffold view of the maker's Markush library, which can't be had: the scaffold drawn
 * at the panel's size, repainted on model changes; with events enabled a click selects the scaffold.
 */
package com.beldetia.markush.editor.view;

import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.gui.util.MolPrinterFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class ScaffoldViewPanel extends JComponent {

    private final GuiFragmentModel model;

    public ScaffoldViewPanel(GuiFragmentModel model, boolean enableEvents) {
        this.model = model;
        setPreferredSize(new Dimension(250, 200));
        model.addListener(e -> repaint());
        if (enableEvents) {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    model.getSelectionModel().setSelectedFragment(0, -1);
                }
            });
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        MolPrinterFactory.getCommonOptions().paint(g, model.getScaffold(), getWidth(), getHeight());
    }
}
