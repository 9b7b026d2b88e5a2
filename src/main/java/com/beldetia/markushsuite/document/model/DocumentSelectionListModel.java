package com.beldetia.markushsuite.document.model;

import beldetia.struc.Molecule;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultListModel;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * The list model of the selected structures
 */
class DocumentSelectionListModel extends DefaultListModel<Molecule> {

    private Vector<Molecule> vector;

    DocumentSelectionListModel() {
        try {
            // Reads DefaultListModel's private "delegate" vector, so this depends on that field
            // name.
            Field f = FieldUtils.getDeclaredField(DefaultListModel.class, "delegate", true);
            vector = (Vector<Molecule>) FieldUtils.readField(f, this, true);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Adds a list of structures to the model. Adds them directly to the underlying vector and fires
     * a single event instead of updating the JList row by row.
     * @param list a collection of molecules to add to this DocumentSelectionListModel
     */
    @Override
    public void addAll(final Collection<? extends Molecule> list) {
        int oldSize = vector.size();
        for (Molecule mol : list) {
            vector.addElement(mol);
        }
        // No event is fired for an empty input. The interval is inclusive: with 3 existing and 2
        // added, indices 3 to 4 are reported.
        if (vector.size() > oldSize) {
            fireIntervalAdded(this, oldSize, vector.size() - 1);
        }
    }
}
