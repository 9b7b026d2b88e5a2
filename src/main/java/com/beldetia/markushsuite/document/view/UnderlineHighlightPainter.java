package com.beldetia.markushsuite.document.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Highlight painter that draws a line under a range of text in the given colour.
 */
public class UnderlineHighlightPainter implements Highlighter.HighlightPainter {

    private final Color color;

    public UnderlineHighlightPainter(Color color) {
        this.color = color;
    }

    @Override
    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle2D start = c.modelToView2D(p0);
            Rectangle2D end = c.modelToView2D(p1);
            Rectangle alloc = bounds.getBounds();
            g.setColor(color);
            if (start.getY() == end.getY()) {
                underline(g, start.getX(), end.getX(), start.getMaxY());
            } else {
                // a range over several rows: to the right edge, full rows, then up to the end
                underline(g, start.getX(), alloc.getMaxX(), start.getMaxY());
                for (double y = start.getMaxY() + start.getHeight(); y < end.getMaxY(); y += start.getHeight()) {
                    underline(g, alloc.x, alloc.getMaxX(), y);
                }
                underline(g, alloc.x, end.getX(), end.getMaxY());
            }
        } catch (BadLocationException e) {
            // nothing to paint for a range outside the document
        }
    }

    private static void underline(Graphics g, double x0, double x1, double bottom) {
        int y = (int) bottom - 2;
        g.drawLine((int) x0, y, (int) x1, y);
        g.drawLine((int) x0, y + 1, (int) x1, y + 1);
    }
}
