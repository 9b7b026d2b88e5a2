/*
 * Backs the molecule display page of the Options dialog. The panel is built on first use and then
 * shared by every callback: update calls its load, isChanged asks it, and applyChanges calls its
 * store, while cancel does nothing here. The controller's PropertyChangeSupport is handed to the
 * panel, which fires its events on it, so listeners the dialog adds through this controller hear
 * the panel's changes.
 */
package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.options.AbstractMoleculeDisplayOptionsPanel;
import com.beldetia.markushsuite.options.CommonPreferences;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Molecule display page of the Options dialog, under the common settings category. The panel
 * reports its "changed" and "valid" events through this controller's listeners.
 */
@OptionsPanelController.SubRegistration(location = CommonPreferences.OPTS_MAIN_CATEGORY,
        id = CommonPreferences.OPTS_MOLECULE_DISPLAY,
        displayName = CommonPreferences.OPTS_MOLECULE_DISPLAY_TITLE, position = 100)
public final class MoleculeDisplayOptionsPanelController extends OptionsPanelController {

    /**
     * Created with this controller as the event source and passed to the panel, so events the
     * panel fires reach the listeners added below.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private MoleculeDisplayOptionsPanel panel;

    /**
     * Built on the first call only; every later call returns the same panel, so the dialog's
     * component and all the callbacks work on one instance.
     */
    private MoleculeDisplayOptionsPanel getPanel() {
        if (panel == null) {
            panel = new MoleculeDisplayOptionsPanel(pcs);
        }
        return panel;
    }

    @Override
    public void update() {
        getPanel().load();
    }

    @Override
    public void applyChanges() {
        getPanel().store();
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isValid() {
        // Always true: this controller does not check the panel's values.
        return true;
    }

    @Override
    public boolean isChanged() {
        return getPanel().isChanged();
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    /**
     * The curator's molecule display options panel.
     */
    static final class MoleculeDisplayOptionsPanel extends AbstractMoleculeDisplayOptionsPanel {

        MoleculeDisplayOptionsPanel(PropertyChangeSupport propertyChangeSupport) {
            super(propertyChangeSupport);
        }
    }
}
