/*
 * Stand-in for the structure sketcher dialog of the maker's Markush library, which can't be had: a modal
 * dialog with a SMILES field that starts with the structure and a preview; OK imports the text and hands
 * the molecule to the save action.
 */
package com.beldetia.markush.view;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class StructureEditorDialog extends AbstractDialog {

    private static StructureEditorDialog instance;

    private final JTextField smilesField = new JTextField(40);
    private final JLabel errorLabel = new JLabel(" ");
    private final MoleculeDisplayComponent preview = new MoleculeDisplayComponent();
    private Consumer<Molecule> saveAction;
    private Molecule molecule;

    private StructureEditorDialog(Frame owner) {
        super("Edit structure", "OK", "Cancel", true);
        JLabel caption = new JLabel("SMILES:");
        JPanel top = new JPanel(new BorderLayout(5, 0));
        top.add(caption, BorderLayout.WEST);
        top.add(smilesField, BorderLayout.CENTER);
        top.add(errorLabel, BorderLayout.SOUTH);
        contentPane.add(top, BorderLayout.NORTH);
        contentPane.add(preview, BorderLayout.CENTER);
        smilesField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                importText();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                importText();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    /** Prepares the shared dialog over the given window. */
    public static StructureEditorDialog createInstance(Frame owner) {
        instance = new StructureEditorDialog(owner);
        return instance;
    }

    /** Opens the dialog with the molecule; on OK the edited molecule goes to onSave. */
    public static void editStructure(String title, Molecule mol, Consumer<Molecule> onSave) {
        if (instance == null) {
            createInstance(null);
        }
        instance.open(title, mol, onSave);
    }

    private void open(String title, Molecule mol, Consumer<Molecule> onSave) {
        setTitle(title);
        saveAction = onSave;
        String text;
        try {
            text = mol == null ? "" : MolExporter.exportToFormat(mol, "cxsmiles");
        } catch (Exception e) {
            text = "";
        }
        smilesField.setText(text);
        setVisible(true);
    }

    private void importText() {
        try {
            molecule = MolImporter.importMol(smilesField.getText().trim(), "cxsmiles");
            errorLabel.setText(" ");
        } catch (Exception e) {
            molecule = null;
            errorLabel.setText("Invalid SMILES: " + e.getMessage());
        }
        buttonOK.setEnabled(molecule != null);
        preview.setMolecule(molecule);
    }

    @Override
    protected void onOK() {
        setVisible(false);
        if (molecule != null && saveAction != null) {
            saveAction.accept(molecule);
        }
        saveAction = null;
    }

    @Override
    protected void onCancel() {
        saveAction = null;
        setVisible(false);
    }
}
