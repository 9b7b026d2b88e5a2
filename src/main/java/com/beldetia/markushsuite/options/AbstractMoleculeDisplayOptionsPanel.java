/*
 * Lets the user view and edit molecule display settings (atom properties, lone pairs, valence
 * errors, R/S and E/Z labels, implicit hydrogen mode) with Swing checkboxes and radio buttons.
 * load() fills the controls from NetBeans module preferences, falling back to the values held by
 * the MolPrinter from MolPrinterFactory.getCommonOptions() when a key is absent. Every control
 * action goes through changed(), which sets a dirty flag and notifies the caller's
 * PropertyChangeSupport. store() writes each control to the preferences and to that same
 * MolPrinter, repaints showing editor windows and clears the flag. Controls start unselected, so
 * load() is meant to run before the panel is shown.
 */
package com.beldetia.markushsuite.options;

import beldetia.marvin.MolPrinter;

import com.beldetia.markush.gui.util.MolPrinterFactory;
import com.beldetia.markushsuite.ApplicationPreferences;
import com.beldetia.markushsuite.view.EditorTopComponent;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public abstract class AbstractMoleculeDisplayOptionsPanel extends JPanel {

    /**
     * Obtained once per panel: load() reads its values as defaults and store() writes the user's
     * choices back into it.
     */
    private final MolPrinter molPrinterOptions = MolPrinterFactory.getCommonOptions();

    /**
     * Supplied by the caller and never replaced; changed() fires "changed" and "valid" events on
     * it.
     */
    private final PropertyChangeSupport pcs;
    /**
     * False after load() or store(), true from the first control action after that.
     */
    private boolean changed;

    private JCheckBox atomPropertiesCheckBox;
    private JCheckBox ezStereoCheckBox;
    private JRadioButton implHNoneRadioButton;
    private JRadioButton implHOnAllRadioButton;
    private JRadioButton implHOnHeteroAndTerminalRadioButton;
    private JRadioButton implHOnHeteroRadioButton;
    /**
     * Keeps at most one implicit hydrogen option selected; none is selected until load() or a
     * click picks one.
     */
    private ButtonGroup implicitHButtonGroup;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JCheckBox lonePairsCheckBox;
    private JCheckBox rsStereoCheckBox;
    private JCheckBox valenceErrorCheckBox;

    /**
     * initComponents() runs here, so all controls exist before load() or store() can touch them.
     */
    public AbstractMoleculeDisplayOptionsPanel(PropertyChangeSupport propertyChangeSupport) {
        this.pcs = propertyChangeSupport;
        initComponents();
    }

    /**
     * Builds three titled sub-panels whose labels come from the resource bundle, and routes every
     * control's ActionListener to componentActionPerformed.
     */
    private void initComponents() {
        implicitHButtonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        implHOnHeteroRadioButton = new JRadioButton();
        implHOnHeteroAndTerminalRadioButton = new JRadioButton();
        implHOnAllRadioButton = new JRadioButton();
        implHNoneRadioButton = new JRadioButton();
        jPanel2 = new JPanel();
        rsStereoCheckBox = new JCheckBox();
        ezStereoCheckBox = new JCheckBox();
        jPanel3 = new JPanel();
        atomPropertiesCheckBox = new JCheckBox();
        lonePairsCheckBox = new JCheckBox();
        valenceErrorCheckBox = new JCheckBox();

        jPanel1.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.jPanel1.border.title"))); // NOI18N

        implicitHButtonGroup.add(implHOnHeteroRadioButton);
        Mnemonics.setLocalizedText(implHOnHeteroRadioButton, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.implHOnHeteroRadioButton.text")); // NOI18N
        // Same 2-pixel bottom margin on every control, so the rows in all three sub-panels are
        // spaced alike.
        implHOnHeteroRadioButton.setMargin(new Insets(0, 0, 2, 0));
        implHOnHeteroRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        implicitHButtonGroup.add(implHOnHeteroAndTerminalRadioButton);
        Mnemonics.setLocalizedText(implHOnHeteroAndTerminalRadioButton, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.implHOnHeteroAndTerminalRadioButton.text")); // NOI18N
        implHOnHeteroAndTerminalRadioButton.setMargin(new Insets(0, 0, 2, 0));
        implHOnHeteroAndTerminalRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        implicitHButtonGroup.add(implHOnAllRadioButton);
        Mnemonics.setLocalizedText(implHOnAllRadioButton, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.implHOnAllRadioButton.text")); // NOI18N
        implHOnAllRadioButton.setMargin(new Insets(0, 0, 2, 0));
        implHOnAllRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        implicitHButtonGroup.add(implHNoneRadioButton);
        Mnemonics.setLocalizedText(implHNoneRadioButton, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.implHNoneRadioButton.text")); // NOI18N
        implHNoneRadioButton.setMargin(new Insets(0, 0, 2, 0));
        implHNoneRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        // A fixed 5-pixel indent on the left; the container gap of at least 18 pixels on the right
        // absorbs extra width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(implHOnHeteroRadioButton)
                    .addComponent(implHOnHeteroAndTerminalRadioButton)
                    .addComponent(implHOnAllRadioButton)
                    .addComponent(implHNoneRadioButton))
                .addContainerGap(18, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(implHOnHeteroRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(implHOnHeteroAndTerminalRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(implHOnAllRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(implHNoneRadioButton))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.jPanel2.border.title"))); // NOI18N

        Mnemonics.setLocalizedText(rsStereoCheckBox, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.rsStereoCheckBox.text")); // NOI18N
        rsStereoCheckBox.setMargin(new Insets(0, 0, 2, 0));
        rsStereoCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(ezStereoCheckBox, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.ezStereoCheckBox.text")); // NOI18N
        ezStereoCheckBox.setMargin(new Insets(0, 0, 2, 0));
        ezStereoCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(rsStereoCheckBox)
                    .addComponent(ezStereoCheckBox))
                .addContainerGap(86, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(rsStereoCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ezStereoCheckBox))
        );

        jPanel3.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.jPanel3.border.title"))); // NOI18N

        Mnemonics.setLocalizedText(atomPropertiesCheckBox, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.atomPropertiesCheckBox.text")); // NOI18N
        atomPropertiesCheckBox.setMargin(new Insets(0, 0, 2, 0));
        atomPropertiesCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(lonePairsCheckBox, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.lonePairsCheckBox.text")); // NOI18N
        lonePairsCheckBox.setMargin(new Insets(0, 0, 2, 0));
        lonePairsCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(valenceErrorCheckBox, NbBundle.getMessage(AbstractMoleculeDisplayOptionsPanel.class, "AbstractMoleculeDisplayOptionsPanel.valenceErrorCheckBox.text")); // NOI18N
        valenceErrorCheckBox.setMargin(new Insets(0, 0, 2, 0));
        valenceErrorCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                componentActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(atomPropertiesCheckBox)
                    .addComponent(lonePairsCheckBox)
                    .addComponent(valenceErrorCheckBox))
                .addContainerGap(56, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(atomPropertiesCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lonePairsCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(valenceErrorCheckBox))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // jPanel3 and jPanel2 share one left column of equal width, and jPanel1 sits to its right
        // after an unrelated-size gap; no gap at either outer edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        // A fixed 5-pixel top gap, then jPanel1 top-aligned with the left column; each sub-panel
        // stays at its preferred height, and the trailing gap of at least 29 pixels absorbs extra
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(29, Short.MAX_VALUE))
        );
    }

    /**
     * Any action counts as a change, even one that restores the loaded value: ticking and
     * unticking a box still leaves isChanged() true.
     */
    private void componentActionPerformed(ActionEvent evt) {//GEN-FIRST:event_componentActionPerformed
        changed();
    }//GEN-LAST:event_componentActionPerformed

    /**
     * Checks the buttons in a fixed order and returns the first selected one's token, e.g.
     * "hetero" when implHOnHeteroRadioButton is selected. Returns "" only when nothing is
     * selected, which can happen before load() has run; store() then saves "".
     */
    private String getImplicitHDisplay() {
        if (implHNoneRadioButton.isSelected()) {
            return "off";
        } else if (implHOnAllRadioButton.isSelected()) {
            return "all";
        } else if (implHOnHeteroRadioButton.isSelected()) {
            return "hetero";
        } else if (implHOnHeteroAndTerminalRadioButton.isSelected()) {
            return "heteroterm";
        }
        return "";
    }

    /**
     * Maps a stored token back to a button. null, "off", "" and any unrecognised string all select
     * the "none" button, so after this call exactly one button is selected; "heteroterm" selects
     * the hetero-and-terminal button.
     */
    private void setImplicitHDisplay(String hDisplay) {
        if (hDisplay == null) {
            implHNoneRadioButton.setSelected(true);
            return;
        }
        switch (hDisplay) {
            case "hetero":
                implHOnHeteroRadioButton.setSelected(true);
                break;
            case "heteroterm":
                implHOnHeteroAndTerminalRadioButton.setSelected(true);
                break;
            case "all":
                implHOnAllRadioButton.setSelected(true);
                break;
            default:
                implHNoneRadioButton.setSelected(true);
        }
    }

    /**
     * Each control takes its stored preference, or the MolPrinter's current value when the key is
     * missing. Clears the dirty flag without firing an event.
     */
    public void load() {
        final Preferences pref = NbPreferences.forModule(MolPrinterFactory.class);
        atomPropertiesCheckBox.setSelected(pref.getBoolean(
                ApplicationPreferences.ATOM_PROPERTIES_KEY, molPrinterOptions.isAtomPropertiesVisible()));
        // With no stored value the box starts ticked only when lone pairs are both visible and
        // auto-calculated, mirroring store(), which sets both flags from this one box.
        lonePairsCheckBox.setSelected(pref.getBoolean(
                ApplicationPreferences.LONE_PAIRS_KEY,
                molPrinterOptions.isLonePairsVisible() && molPrinterOptions.isLonePairsAutoCalculated()));
        valenceErrorCheckBox.setSelected(pref.getBoolean(
                ApplicationPreferences.VALENCE_ERRORS_KEY, molPrinterOptions.isValenceErrorvisible()));
        // chirality support 2 means R/S labels on all atoms
        rsStereoCheckBox.setSelected(pref.getBoolean(
                ApplicationPreferences.RS_LABELS_KEY,
                molPrinterOptions.getChiralitySupport() == 2));
        ezStereoCheckBox.setSelected(pref.getBoolean(
                ApplicationPreferences.EZ_LABELS_KEY, molPrinterOptions.isEZLabelsVisible()));
        // If the key is absent and getImplicitH() returns null, pref.get returns null and
        // setImplicitHDisplay selects the "none" button.
        setImplicitHDisplay(pref.get(
                ApplicationPreferences.IMPLICIT_H_KEY,
                molPrinterOptions.getImplicitH()));
        changed = false;
    }

    /**
     * Each setting is written to the preferences first and then into the MolPrinter, so both hold
     * the same value. Editors are repainted only after all settings are applied, and the dirty
     * flag is cleared last, without firing an event.
     */
    public void store() {
        final Preferences pref = NbPreferences.forModule(MolPrinterFactory.class);
        pref.putBoolean(ApplicationPreferences.ATOM_PROPERTIES_KEY, atomPropertiesCheckBox.isSelected());
        molPrinterOptions.setAtomPropertiesVisible(atomPropertiesCheckBox.isSelected());

        pref.putBoolean(ApplicationPreferences.LONE_PAIRS_KEY, lonePairsCheckBox.isSelected());
        molPrinterOptions.setLonePairsVisible(lonePairsCheckBox.isSelected());
        // One checkbox drives two MolPrinter flags, so they are always saved equal.
        molPrinterOptions.setLonePairsAutoCalculated(lonePairsCheckBox.isSelected());

        pref.putBoolean(ApplicationPreferences.VALENCE_ERRORS_KEY, valenceErrorCheckBox.isSelected());
        molPrinterOptions.setValenceErrorVisible(valenceErrorCheckBox.isSelected());

        pref.putBoolean(ApplicationPreferences.RS_LABELS_KEY, rsStereoCheckBox.isSelected());
        // Only 2 or 0 is written: a chirality support of 1 loads as an unticked box and is saved
        // back as 0.
        molPrinterOptions.setChiralitySupport(rsStereoCheckBox.isSelected()
                ? 2 : 0);

        pref.putBoolean(ApplicationPreferences.EZ_LABELS_KEY, ezStereoCheckBox.isSelected());
        molPrinterOptions.setEZLabelsVisible(ezStereoCheckBox.isSelected());

        final String implicitHDisplay = getImplicitHDisplay();
        // The same token goes to the preferences and to the MolPrinter, so a later load() finds it
        // and setImplicitHDisplay can restore the button.
        pref.put(ApplicationPreferences.IMPLICIT_H_KEY, implicitHDisplay);
        molPrinterOptions.setImplicitH(implicitHDisplay);
        updateTopComponents();
        changed = false;
    }

    /**
     * Repaints only opened windows that are EditorTopComponent instances and currently showing;
     * hidden or non-editor windows are not repainted here.
     */
    private void updateTopComponents() {
        final Set<TopComponent> openedTopComponents = WindowManager.getDefault().getRegistry().getOpened();
        openedTopComponents.stream().filter(tc -> tc instanceof EditorTopComponent && tc.isShowing())
                .forEach(tc -> tc.repaint());
    }

    /**
     * True from the first control action until the next load() or store().
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * "changed" fires only on the first action after load() or store(), going from false to true.
     * "valid" fires on every action: with null old and new values PropertyChangeSupport always
     * delivers it, where two equal non-null values would be dropped.
     */
    private void changed() {
        if (!changed) {
            changed = true;
            pcs.firePropertyChange("changed", false, true);
        }
        pcs.firePropertyChange("valid", null, null);
    }
}
