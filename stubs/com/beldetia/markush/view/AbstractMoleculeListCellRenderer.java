/*
 * Stand-in for the molecule list cell renderer of the maker's Markush library, which can't be had: each
 * cell is the molecule's picture (drawn by the common MolPrinter) of width x height pixels with a
 * margin, on the selection colour when selected.
 */
package com.beldetia.markush.view;

import beldetia.struc.Molecule;

import com.beldetia.markush.gui.util.MolPrinterFactory;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public abstract class AbstractMoleculeListCellRenderer implements ListCellRenderer<Molecule> {

    protected int width;
    protected int height;
    protected int margin;
    /** The cell height given at construction, before a subclass sizes its cells to the list. */
    final int cellHeight;
    private final JLabel label = new JLabel();

    protected AbstractMoleculeListCellRenderer(int width, int height, int margin) {
        this.width = width;
        this.height = height;
        this.cellHeight = height;
        this.margin = margin;
        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Molecule> list, Molecule mol, int index,
            boolean isSelected, boolean cellHasFocus) {
        int w = Math.max(1, width - 2 * margin);
        int h = Math.max(1, height - 2 * margin);
        label.setIcon(new ImageIcon(MolPrinterFactory.getCommonOptions().createImage(mol, w, h)));
        label.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
        label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        label.setPreferredSize(new Dimension(width, height));
        return label;
    }
}
