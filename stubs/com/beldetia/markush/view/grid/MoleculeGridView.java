/*
 * Stand-in for the grid view of the maker's Markush library, which can't be had: the molecules of a
 * MoleculeGridModel as square pictures, a given number of them in a row (the cells follow the width).
 */
package com.beldetia.markush.view.grid;

import beldetia.struc.Molecule;

import com.beldetia.markush.view.AbstractMoleculeListCellRenderer;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JList;

public class MoleculeGridView extends JList<Molecule> {

    private static final int MAX_COLUMNS = 20;

    private int columnCount = 4;

    public MoleculeGridView(MoleculeGridModel model) {
        super(model);
        setLayoutOrientation(HORIZONTAL_WRAP);
        setVisibleRowCount(-1);
        setCellRenderer(new AbstractMoleculeListCellRenderer(150, 150, 4) {
            @Override
            public Component getListCellRendererComponent(JList<? extends Molecule> list, Molecule mol,
                    int index, boolean isSelected, boolean cellHasFocus) {
                width = getFixedCellWidth();
                height = getFixedCellHeight();
                return super.getListCellRendererComponent(list, mol, index, isSelected, cellHasFocus);
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateCellSize();
            }
        });
        updateCellSize();
    }

    public void increaseColumnCount() {
        columnCount = Math.min(MAX_COLUMNS, columnCount + 1);
        updateCellSize();
    }

    public void decreaseColumnCount() {
        columnCount = Math.max(1, columnCount - 1);
        updateCellSize();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    private void updateCellSize() {
        int size = Math.max(40, (getWidth() > 0 ? getWidth() : 600) / columnCount);
        if (size != getFixedCellWidth()) {
            setFixedCellWidth(size);
            setFixedCellHeight(size);
        }
    }
}
