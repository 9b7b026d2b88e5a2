/*
 * Selection change event that records which kind of change happened and, for SELECT and DESELECT,
 * the uid of the affected item. The event's source is the bridge that fired it.
 */
package com.beldetia.markushsuite.document.js;

import javax.swing.event.ChangeEvent;

public class DocumentSelectionEvent extends ChangeEvent {

    private final String ref;
    private final EventType type;

    public static enum EventType {
        SELECT, DESELECT, STOP, DESELECT_ALL
    }

    /**
     * ref stays null, which is how STOP and DESELECT_ALL events are built.
     */
    public DocumentSelectionEvent(final DocumentServiceBridge source, final EventType type) {
        this(source, type, null);
    }

    public DocumentSelectionEvent(final DocumentServiceBridge source, final EventType type, final String ref) {
        super(source);
        this.ref = ref;
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public String toString() {
        // A null ref prints as ref='null'.
        return "DocumentSelectionEvent{" + "ref='" + ref + '\'' + ", type=" + type + '}';
    }
}
