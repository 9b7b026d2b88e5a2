/*
 * Stand-in for a scroll pane of the maker's Markush library, which can't be had: Ctrl + mouse wheel
 * calls the zoom handler instead of scrolling.
 */
package com.beldetia.markush.view;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.util.function.Consumer;

import javax.swing.JScrollPane;

public class ZoomableScrollPane extends JScrollPane {

    /** The direction of a zoom step. */
    public enum Zoom {
        IN, OUT
    }

    private Consumer<Zoom> zoomHandler;

    public ZoomableScrollPane(Component view) {
        this(view, null);
    }

    public ZoomableScrollPane(Component view, Consumer<Zoom> zoomHandler) {
        super(view);
        this.zoomHandler = zoomHandler;
        getVerticalScrollBar().setUnitIncrement(16);
    }

    public void setZoomHandler(Consumer<Zoom> zoomHandler) {
        this.zoomHandler = zoomHandler;
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        if (e.isControlDown() && zoomHandler != null) {
            zoomHandler.accept(e.getWheelRotation() < 0 ? Zoom.IN : Zoom.OUT);
            e.consume();
        } else {
            super.processMouseWheelEvent(e);
        }
    }
}
