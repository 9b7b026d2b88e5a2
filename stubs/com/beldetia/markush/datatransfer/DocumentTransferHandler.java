/*
 * Stand-in for the transfer handler of the maker's Markush library, which can't be had: the selected
 * molecules of a list go to the clipboard or a drop target as SMILES text, one per line.
 */
package com.beldetia.markush.datatransfer;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.StringJoiner;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class DocumentTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        StringJoiner smiles = new StringJoiner("\n");
        for (Object value : ((JList<?>) c).getSelectedValuesList()) {
            try {
                smiles.add(MolExporter.exportToFormat((Molecule) value, "smiles").trim());
            } catch (IOException e) {
                // a molecule that cannot be written is left out
            }
        }
        return smiles.length() == 0 ? null : new StringSelection(smiles.toString());
    }
}
