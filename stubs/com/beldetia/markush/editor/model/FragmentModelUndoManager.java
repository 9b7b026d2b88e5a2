/*
 * Stand-in for the undo manager of the maker's Markush library (com.beldetia.markush.editor.model),
 * which can't be had.
 */
package com.beldetia.markush.editor.model;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

/**
 * Collects the undoable edits of a {@link GuiFragmentModel} and tells change listeners whenever
 * undo or redo become (un)available: the eight methods of an undo/redo provider.
 */
public class FragmentModelUndoManager extends UndoManager {

    private final EventListenerList changeListeners = new EventListenerList();

    public FragmentModelUndoManager(GuiFragmentModel model) {
        model.addUndoableEditListener(this);
    }

    @Override
    public synchronized void undoableEditHappened(UndoableEditEvent e) {
        super.undoableEditHappened(e);
        fireChange();
    }

    @Override
    public synchronized void undo() {
        super.undo();
        fireChange();
    }

    @Override
    public synchronized void redo() {
        super.redo();
        fireChange();
    }

    @Override
    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        fireChange();
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(ChangeListener.class, l);
    }

    private void fireChange() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : changeListeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }
}
