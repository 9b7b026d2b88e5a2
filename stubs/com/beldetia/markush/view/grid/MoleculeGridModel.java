/*
 * Stand-in for the grid model of the maker's Markush library, which can't be had: the molecules shown
 * in a MoleculeGridView.
 */
package com.beldetia.markush.view.grid;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class MoleculeGridModel extends AbstractListModel<Molecule> {

    private final List<Molecule> molecules = new ArrayList<>();

    public void clear() {
        int size = molecules.size();
        if (size > 0) {
            molecules.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    public void addAll(List<Molecule> added) {
        if (!added.isEmpty()) {
            int first = molecules.size();
            molecules.addAll(added);
            fireIntervalAdded(this, first, molecules.size() - 1);
        }
    }

    public int size() {
        return molecules.size();
    }

    @Override
    public int getSize() {
        return molecules.size();
    }

    @Override
    public Molecule getElementAt(int index) {
        return molecules.get(index);
    }
}
