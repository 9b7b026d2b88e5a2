/*
 * Stand-in for the molecule tool tip of the maker's Markush library, which can't be had: a tool tip
 * showing the picture of a molecule, placed below the list cell under the mouse.
 */
package com.beldetia.markush.view;

import beldetia.struc.Molecule;

import com.beldetia.markush.gui.util.MolPrinterFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JToolTip;

public class MoleculeToolTip extends JToolTip {

    /** A tool tip that shows nothing. */
    public static final JToolTip EMPTY_TOOL_TIP = new JToolTip() {
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(0, 0);
        }
    };

    /** Lists taller than this show their molecules large enough: no tool tip. */
    public static final int SIZE_LIMIT_TO_DISPLAY = 200;

    private static final int SIZE = 250;

    private final Molecule molecule;

    public MoleculeToolTip(Molecule molecule) {
        this.molecule = molecule;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(SIZE, SIZE);
    }

    @Override
    public void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        MolPrinterFactory.getCommonOptions().paint(g, molecule, getWidth(), getHeight());
    }

    /**
     * @return the tool tip location below the cell under the mouse, null when no cell is there
     */
    public static Point createToolTipLocation(JList<?> list, Point mouse) {
        int index = list.locationToIndex(mouse);
        Rectangle cell = index < 0 ? null : list.getCellBounds(index, index);
        return cell == null || !cell.contains(mouse) ? null : new Point(cell.x, cell.y + cell.height);
    }
}
