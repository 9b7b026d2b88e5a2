/*
 * Turns selection calls into DocumentSelectionEvent objects that are delivered to registered Swing
 * ChangeListeners. Once registered through DocumentServiceRegistry, this bridge is reachable from
 * JavaScript under the name selectionBridge. select and deselect carry the item uid, while
 * stopSelection and deselectAll carry none.
 */
package com.beldetia.markushsuite.document.js;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DocumentSelectionBridge implements DocumentServiceBridge {

    private static final String SERVICE_NAME = "selectionBridge";
    /**
     * Duplicates are kept, so a listener added twice gets each event twice, and remove drops only
     * one copy.
     */
    private final List<ChangeListener> selectionListeners = new ArrayList<>();

    public void select(final String uid) {
        fireSelectionValueChanged(new DocumentSelectionEvent(this, DocumentSelectionEvent.EventType.SELECT, uid));
    }

    public void deselect(final String uid) {
        fireSelectionValueChanged(new DocumentSelectionEvent(this, DocumentSelectionEvent.EventType.DESELECT, uid));
    }

    public void stopSelection() {
        fireSelectionValueChanged(new DocumentSelectionEvent(this, DocumentSelectionEvent.EventType.STOP));
    }

    public void deselectAll() {
        fireSelectionValueChanged(new DocumentSelectionEvent(this, DocumentSelectionEvent.EventType.DESELECT_ALL));
    }

    public void removeSelectionListener(final ChangeListener selectionListener) {
        selectionListeners.remove(selectionListener);
    }

    public void addSelectionListener(final ChangeListener selectionListener) {
        selectionListeners.add(selectionListener);
    }

    private void fireSelectionValueChanged(final ChangeEvent event) {
        // Delivery is deferred to the Swing event dispatch thread, so listeners run there in
        // registration order after the caller has returned. The list is read when the event is
        // delivered, not when it is fired.
        SwingUtilities.invokeLater(() -> selectionListeners.forEach(l -> l.stateChanged(event)));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
