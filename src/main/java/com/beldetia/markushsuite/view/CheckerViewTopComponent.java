/*
 * Connected view that hosts a FixerPanel. It points the panel at a connected Markush editor's
 * fragment model or at a structure table model, and clears the panel on reset.
 */
package com.beldetia.markushsuite.view;

import com.beldetia.markush.editor.model.MarkushEditorModel;
import com.beldetia.markush.gui.checker.FixerPanel;
import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.awt.BorderLayout;

public abstract class CheckerViewTopComponent extends ConnectedTopComponent {

    public static final String COMPONENT_NAME = "Checker View";
    private final FixerPanel fixerPanel;

    public CheckerViewTopComponent() {
        // The BorderLayout must be in place before the panel is added with the CENTER constraint.
        initComponents();
        setName(COMPONENT_NAME);
        fixerPanel = new FixerPanel();
        add(fixerPanel, BorderLayout.CENTER);
    }

    public FixerPanel getFixerPanel() {
        return fixerPanel;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    @Override
    protected boolean isMarkushOnly() {
        // Returning false lets this view follow structure tables as well, so the base class uses
        // the latest model of either kind.
        return false;
    }

    @Override
    protected void onReset() {
        fixerPanel.clear();
    }

    @Override
    protected void onUpdate() {
    }

    @Override
    protected void onMarkushConnected(MarkushEditorModel model) {
        fixerPanel.setModel(model.getFragmentModel());
    }

    @Override
    protected void onStructureTableConnected(StructureTableModel tableModel) {
        fixerPanel.setModel(tableModel);
    }
}
