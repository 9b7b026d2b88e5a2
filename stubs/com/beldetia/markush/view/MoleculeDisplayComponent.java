/*
 * Stand-in for the molecule display of the maker's Markush library, which can't be had: a component
 * that draws its molecule (or nothing) at its size with the common MolPrinter.
 */
package com.beldetia.markush.view;

import beldetia.struc.Molecule;

import com.beldetia.markush.gui.util.MolPrinterFactory;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class MoleculeDisplayComponent extends JComponent {

    private Molecule molecule;

    public MoleculeDisplayComponent() {
        setPreferredSize(new Dimension(300, 300));
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (molecule != null) {
            MolPrinterFactory.getCommonOptions().paint(g, molecule, getWidth(), getHeight());
        }
    }
}
