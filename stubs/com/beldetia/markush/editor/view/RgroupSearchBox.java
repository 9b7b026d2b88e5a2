/*
 * Stand-in for the R-group search box of the maker's Markush library, which can't be had: typing an
 * R-group's name (e.g. "R2" or "2") selects that R-group; an unknown name turns the field pink.
 */
package com.beldetia.markush.editor.view;

import com.beldetia.markush.editor.model.GuiFragmentModel;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RgroupSearchBox extends JTextField {

    private final GuiFragmentModel model;

    public RgroupSearchBox(GuiFragmentModel model) {
        this.model = model;
        setToolTipText("Find an R-group by name");
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                search();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                search();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    private void search() {
        String text = getText().trim();
        boolean found = text.isEmpty();
        for (int id : model.collectDisplaySortedRgroupIds()) {
            if (!found && (text.equalsIgnoreCase(model.getDisplayName(id)) || text.equals(String.valueOf(id)))) {
                model.getSelectionModel().setSelectedFragment(id, -1);
                found = true;
            }
        }
        setBackground(found ? UIManager.getColor("TextField.background") : Color.PINK);
    }
}
