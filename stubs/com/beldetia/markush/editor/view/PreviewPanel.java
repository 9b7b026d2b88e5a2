/*
 * Stand-in for the fragment preview of the maker's Markush library, which can't be had: the selected
 * member (or the scaffold when no member is selected) drawn large with its name.
 */
package com.beldetia.markush.editor.view;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.model.FragmentSelectionModel;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.view.MoleculeDisplayComponent;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreviewPanel extends JPanel {

    private final GuiFragmentModel model;
    private final JLabel title = new JLabel();
    private final MoleculeDisplayComponent display = new MoleculeDisplayComponent();

    public PreviewPanel(GuiFragmentModel model) {
        super(new BorderLayout());
        this.model = model;
        add(title, BorderLayout.NORTH);
        add(display, BorderLayout.CENTER);
        model.addListener(e -> update());
        update();
    }

    private void update() {
        FragmentSelectionModel selection = model.getSelectionModel();
        int id = selection.getSelectedRgroupId();
        int index = selection.getSelectedMemberIndex();
        RgMolecule markush = model.getMarkush();
        Molecule mol = model.getScaffold();
        String name = "Scaffold";
        if (id > 0 && index >= 0 && index < markush.getRgroupMemberCount(id)) {
            mol = markush.getRgroupMember(id, index);
            name = model.getDisplayName(id) + " #" + (index + 1);
        }
        title.setText(name);
        display.setMolecule(mol);
    }
}
