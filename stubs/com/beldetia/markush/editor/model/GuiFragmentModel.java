/*
 * Stand-in for the fragment model of the maker's Markush library (com.beldetia.markush.editor.model),
 * which can't be had. It holds one Markush structure (an RgMolecule) for the views.
 */
package com.beldetia.markush.editor.model;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.model.events.FragmentModelActualChangeEvent;
import com.beldetia.markush.editor.model.events.FragmentModelEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * The model of one Markush structure: its scaffold and R-groups, whether it may be edited, its
 * context key, its fragment selection and its listeners. Removing an R-group member is the one
 * change offered; it is undoable.
 */
public class GuiFragmentModel {

    private final RgMolecule markush;
    private final Molecule scaffold;
    private final boolean editable;
    private final Claim currentClaim = new Claim();
    private final FragmentSelectionModel selectionModel = new FragmentSelectionModel(this);
    private final List<FragmentModelListener> listeners = new CopyOnWriteArrayList<>();
    private final UndoableEditSupport undoSupport = new UndoableEditSupport(this);
    private String contextKey;
    private FragmentModelChecker checker;

    /**
     * @param markush the Markush structure; its root structure is the scaffold
     * @param editable false when the structure may only be viewed (e.g. its file is read-only)
     */
    public GuiFragmentModel(RgMolecule markush, boolean editable) {
        this.markush = markush;
        this.scaffold = new Molecule(markush.getContainer());
        this.editable = editable;
    }

    public RgMolecule getMarkush() {
        return markush;
    }

    /** The claim shown now; this model has one. */
    public Claim getCurrentClaim() {
        return currentClaim;
    }

    /** The root structure of the Markush structure, with its R-atoms (shares its atoms). */
    public Molecule getScaffold() {
        return scaffold;
    }

    /**
     * The R-group ids in display order: the defined R-groups and those of R-atoms without a
     * definition, in increasing order.
     */
    public List<Integer> collectDisplaySortedRgroupIds() {
        TreeSet<Integer> ids = new TreeSet<>(markush.getRgroupIds());
        for (int i = 0; i < markush.getAtomCount(); i++) {
            MolAtom atom = markush.getAtom(i);
            if (atom.getRgroup() > 0) {
                ids.add(atom.getRgroup());
            }
        }
        return new ArrayList<>(ids);
    }

    public String getDisplayName(int rgroupId) {
        return "R" + rgroupId;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getContextKey() {
        return contextKey;
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }

    public FragmentSelectionModel getSelectionModel() {
        return selectionModel;
    }

    /** The checker made by {@link FragmentModelChecker#create}, null when there is none. */
    public FragmentModelChecker getChecker() {
        return checker;
    }

    void setChecker(FragmentModelChecker checker) {
        this.checker = checker;
    }

    public void addListener(FragmentModelListener l) {
        listeners.add(l);
    }

    public void removeListener(FragmentModelListener l) {
        listeners.remove(l);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
        undoSupport.addUndoableEditListener(l);
    }

    /**
     * Removes a member of an R-group, as an undoable edit, and tells the listeners.
     */
    public void removeRgroupMember(int rgroupId, int index) {
        Molecule member = markush.getRgroupMember(rgroupId, index);
        int attachment = markush.getAttachmentAtomIndex(rgroupId, index);
        markush.removeRgroupMember(rgroupId, index);
        selectionModel.clearSelection();
        fireEvent(new FragmentModelActualChangeEvent(this));
        undoSupport.postEdit(new AbstractUndoableEdit() {
            @Override
            public void undo() {
                super.undo();
                insertRgroupMember(rgroupId, index, member, attachment);
                fireEvent(new FragmentModelActualChangeEvent(GuiFragmentModel.this));
            }

            @Override
            public void redo() {
                super.redo();
                markush.removeRgroupMember(rgroupId, index);
                fireEvent(new FragmentModelActualChangeEvent(GuiFragmentModel.this));
            }

            @Override
            public String getPresentationName() {
                return "Remove " + getDisplayName(rgroupId) + " member";
            }
        });
    }

    /** Puts a member back at its former position (members after it are moved to the end and back). */
    private void insertRgroupMember(int rgroupId, int index, Molecule member, int attachment) {
        int count = markush.getRgroupMemberCount(rgroupId);
        Molecule[] tail = new Molecule[count - index];
        int[] tailAttachments = new int[count - index];
        for (int i = count - 1; i >= index; i--) {
            tail[i - index] = markush.getRgroupMember(rgroupId, i);
            tailAttachments[i - index] = markush.getAttachmentAtomIndex(rgroupId, i);
            markush.removeRgroupMember(rgroupId, i);
        }
        markush.addRgroupMember(rgroupId, member, attachment);
        for (int i = 0; i < tail.length; i++) {
            markush.addRgroupMember(rgroupId, tail[i], tailAttachments[i]);
        }
    }

    /** Tells every listener of the event. */
    public void fireEvent(FragmentModelEvent e) {
        for (FragmentModelListener l : listeners) {
            l.modelChanged(e);
        }
    }

    /** A claim of the Markush structure. */
    public class Claim {

        public RgMolecule getMarkush() {
            return markush;
        }
    }
}
