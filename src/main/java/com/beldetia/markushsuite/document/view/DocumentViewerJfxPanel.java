/*
 * Embeds the document's JavaFX scene in Swing, forwarding mouse drags at most once every 50 ms and
 * other motion events at once, and always returning an empty tool tip.
 */
package com.beldetia.markushsuite.document.view;

import com.beldetia.markush.view.MoleculeToolTip;

import java.awt.event.MouseEvent;

import javafx.embed.swing.JFXPanel;

import javax.swing.JToolTip;

class DocumentViewerJfxPanel extends JFXPanel {

    /**
     * 1,000,000,000 ns / 20 = 50,000,000 ns, i.e. 50 ms.
     */
    private static final long REFRESH_RATE = 1000_000_000l / 20;

    private long time = System.nanoTime();
    
    DocumentViewerJfxPanel() {
        setToolTipText("");
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            long current = System.nanoTime();
            // A drag within 50 ms of the last forwarded drag is dropped, not queued.
            if (current > time + REFRESH_RATE) {
                super.processMouseMotionEvent(e);
                time = current;
            }
        } else {
            super.processMouseMotionEvent(e);
        }
    }

    @Override
    public JToolTip createToolTip() {
        return MoleculeToolTip.EMPTY_TOOL_TIP;
    }
}
