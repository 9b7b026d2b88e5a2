/*
 * Stand-in for a list of the maker's Markush library, which can't be had: a JList that shows a hint
 * text while it is empty.
 */
package com.beldetia.markush.view;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;

public class ListViewWithHint<E> extends JList<E> {

    private String emptyListHint;

    public void setEmptyListHint(String hint) {
        emptyListHint = hint;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getModel().getSize() == 0 && emptyListHint != null) {
            g.setColor(Color.GRAY);
            FontMetrics fm = g.getFontMetrics();
            g.drawString(emptyListHint, Math.max(4, (getWidth() - fm.stringWidth(emptyListHint)) / 2),
                    (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        }
    }
}
