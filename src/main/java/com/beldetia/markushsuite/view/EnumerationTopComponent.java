/*
 * Swing window that enumerates concrete structures from the Markush structure held by a shared
 * fragment model and shows them in a grid tab and a spreadsheet tab. The Enumerate button
 * validates the options, saves them and starts a BackgroundWorker, whose constructor runs on the
 * event dispatch thread: it clears the result models, sets up the enumeration plugin and its
 * filters, and adds one spreadsheet column per R-group occurrence. Its doInBackground loop then
 * reads structures from the plugin, post-filters them, attaches their R-group fragments as
 * properties and puts them on a bounded queue. loadResults moves the queued structures into both
 * views on a half-second timer, whenever the queue fills and once more in done(). The volatile
 * enumStatus couples the two threads: the button sets it to CANCELED, the loop polls it, and
 * updateDisplay derives the button, warning and option states from it and from the model's
 * editable flag.
 */
package com.beldetia.markushsuite.view;

import beldetia.enumeration.EnumerationTracker;
import beldetia.enumeration.EnumerationTracker.RgroupOccurrence;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.MolFilter;
import beldetia.util.ValenceFilter;

import com.beldetia.markush.editor.model.FragmentModelListener;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.events.FragmentModelEvent;
import com.beldetia.markush.editor.view.ScaffoldViewPanel;
import com.beldetia.markush.enumeration.CompositeMolFilter;
import com.beldetia.markush.enumeration.InfeasibleRingFilter;
import com.beldetia.markush.enumeration.MarkushHBondAcceptorFilter;
import com.beldetia.markush.enumeration.MarkushHBondDonorFilter;
import com.beldetia.markush.enumeration.MarkushLogPFilter;
import com.beldetia.markush.enumeration.MarkushMassFilter;
import com.beldetia.markush.structurelist.model.ColumnCalculator;
import com.beldetia.markush.structurelist.model.ColumnDescriptor;
import com.beldetia.markush.structurelist.model.ColumnType;
import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.structurelist.model.StructureTableModelOptions;
import com.beldetia.markush.structurelist.view.StructureTableView;
import com.beldetia.markush.util.MoleculeUtils;
import com.beldetia.markush.view.ZoomableScrollPane;
import com.beldetia.markush.view.ZoomableScrollPane.Zoom;
import com.beldetia.markush.view.grid.MoleculeGridModel;
import com.beldetia.markush.view.grid.MoleculeGridView;
import com.beldetia.markushsuite.model.MarkushDataObject;
import com.beldetia.markushsuite.service.DefaultPreferences;
import com.beldetia.markushsuite.service.PreferencesService;
import com.beldetia.markushsuite.util.NbDialogHandler;
import com.beldetia.search.DuplicateFilter;
import com.google.common.primitives.Ints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;

/**
 * Top component which displays Markush enumeration.
 */
public abstract class EnumerationTopComponent extends EditorTopComponent {

    /**
     * Used by the worker to log unexpected enumeration errors and filter bounds that fail to
     * parse, both at INFO level.
     */
    private static final Logger logger = Logger.getLogger(EnumerationTopComponent.class.getName());

    /**
     * Filled by updateName with the data object's display name, e.g. a Markush shown as "Claim1"
     * gives the window title "Enumeration [Claim1]".
     */
    private static final String WINDOW_NAME_PATTERN = "Enumeration [%s]";

    /**
     * Text of controlButton; updateStatusDisplay switches between this label and the cancel label
     * according to enumStatus.
     */
    private static final String BUTTON_LABEL_START = "Enumerate";
    private static final String BUTTON_LABEL_CANCEL = "Cancel";
    /**
     * Shown by resetProgressDisplay when a run starts, until the first loadResults replaces it
     * with the IN_PROGRESS text that includes counts and time.
     */
    private static final String STATUS_START = "<html>Enumeration in progress...</html>";

    /**
     * Upper bound for one run: checkOptions rejects larger user maxima, and checkStructureCount
     * caps the effective count at it even when All is selected. It also keeps the progress
     * arithmetic count * 100 inside int range, since 10,000,000 * 100 is 1,000,000,000.
     */
    private static final int MAX_ENUMERATED_COUNT = 10_000_000;
    /**
     * Capacity of the worker's hand-off queue. Once it holds this many structures, queue.put
     * blocks the worker until the event dispatch thread drains it, so no more than this many
     * structures wait outside the result models.
     */
    private static final int QUEUE_CAPACITY = 1_000;

    /** Estimated memory requirement to enumerate 10000 structures. */
    private static final int MEMORY_REQUIREMENT_FOR_10K_MOLECULES_MB = 250;    

    /**
     * Spreadsheet zoom multiplies or divides the row height by this factor, e.g. 50 px becomes 60
     * on zoom in and 41 on zoom out, because the cast truncates 41.67.
     */
    private static final double SPREADSHEET_VIEW_ZOOM_FACTOR = 1.2;
    /**
     * Floor for zooming out: from 22 px, 22 / 1.2 truncates to 18, which Math.max raises to 20.
     */
    private static final int SPREADSHEET_VIEW_MIN_ROW_HEIGHT = 20;

    /**
     * Obtained from the owning Markush window, so edits made there reach modelChanged through
     * modelListener. It supplies the scaffold, the current claim's Markush, R-group names and the
     * editable flag that gates several options.
     */
    private final GuiFragmentModel fragModel;

    /**
     * Shows the scaffold being enumerated beside the options; it is built over the same fragment
     * model with its enableEvents argument set to false.
     */
    private ScaffoldViewPanel scaffoldView;

    /** Stores the structures to be displayed in the grid view. */
    private MoleculeGridModel resultsGridModel;

    /** Displays the results in a grid layout component. */
    private MoleculeGridView resultsGridView;

    /** Stores the structures to be displayed in the spreadsheet view. */
    private StructureTableModel resultsTableModel;

    /** Displays the results in a spreadsheet layout component. */
    private StructureTableView resultsTableView;

    /**
     * Run state shown to the user. Each constant carries the status-line format that loadResults
     * fills with the loaded structure count and elapsed seconds, e.g. IN_PROGRESS with 1500 and
     * 2.36 reads "1500 structures in 2.4s". String.format ignores surplus arguments, so NONE and
     * ERROR, which have no placeholders, accept the same two arguments.
     */
    private enum EnumerationStatus {

        NONE(""),
        IN_PROGRESS("<html>Enumeration in progress: %d structures in %.1fs...</html>"),
        FINISHED("<html><b>Enumeration finished:</b> %d structures in %.1fs.</html>"),
        CANCELED("<html><b>Enumeration canceled.</b> %d structures were generated in %.1fs.</html>"),
        ERROR("<html><font color=#ff0000><b>Enumeration error.</b></font></html>");
        
        /**
         * Format pattern read directly by loadResults; for NONE it is the empty string.
         */
        String statusLabel;

        private EnumerationStatus(String statusLabel) {
            this.statusLabel = statusLabel;
        }

        /**
         * Returns true if the status is IN_PROGRESS, false otherwise.
         */
        boolean isInProgress() {
            return this == IN_PROGRESS;
        }
        
        /**
         * Returns true if the enumeration has run at least once. It is only false if the
         * enumerator has been just opened without running it.
         */
        boolean hasRun() {
            // updateNotificationPanel relies on this so the "Markush modified" warning cannot
            // appear before the first run has been started.
            return this != NONE;
        }
    };
    
    /** Indicates the status of enumeration. Accessed by both the EDT and the worker thread. */
    private volatile EnumerationStatus enumStatus = EnumerationStatus.NONE;

    /** Tells if the markush changed during and after the enumeration */
    private boolean isMarkushModified = false;

    /** Thread that handles enumeration in the background. Parameters are not used. */
    private BackgroundWorker worker;

    /**
     * Kept in a field so componentClosed removes the very instance the constructor registered;
     * writing this::modelChanged a second time is not guaranteed to give the same object.
     */
    private final FragmentModelListener modelListener = this::modelChanged;

    /**
     * Holds the option defaults: the constructor hands it to PreferencesService.persist before
     * saved settings are restored, and the reset button restores from it.
     */
    DefaultPreferences defaultPreferences = new DefaultPreferences();

    /**
     * Fields marked Persisted are the option widgets handled by PreferencesService: saved on each
     * Enumerate click and restored in the constructor and by the reset button; unmarked fields are
     * layout and status components.
     */
    @PreferencesService.Persisted
    private JCheckBox alignmentCheckBox;
    @PreferencesService.Persisted
    private JRadioButton allRadioButton;
    private JPanel biasedOptionsGroup;
    @PreferencesService.Persisted
    private JCheckBox coloringCheckBox;
    /**
     * Single button for both starting and canceling; controlButtonActionPerformed tells the two
     * apart by enumStatus, not by the button text.
     */
    private JButton controlButton;
    private JPanel displayOptionsGroup;
    private ButtonGroup enumModeGroup;
    private JLabel enumModeLabel;
    private ButtonGroup enumNumberGroup;
    private JLabel enumNumberLabel;
    @PreferencesService.Persisted
    private JCheckBox enumerateHomologiesCheckBox;
    @PreferencesService.Persisted
    private JCheckBox filterDuplicatesCheckBox;
    @PreferencesService.Persisted
    private JCheckBox filterInfeasibleRingsCheckBox;
    @PreferencesService.Persisted
    private JCheckBox filterValenceErrorsCheckBox;
    private JPanel filteringOptionsGroup;
    private JButton gridExportButton;
    private JPanel gridViewPanel;
    private JButton gridZoomInButton;
    private JButton gridZoomOutButton;
    @PreferencesService.Persisted
    private JCheckBox hAcceptorCheckBox;
    @PreferencesService.Persisted
    private JCheckBox hDonorCheckBox;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel logPBetaLabel;
    @PreferencesService.Persisted
    private JCheckBox logPCheckBox;
    private JPanel mainOptionsGroup;
    private JLabel markushWarningLabel;
    @PreferencesService.Persisted
    private JCheckBox massFilterCheckBox;
    @PreferencesService.Persisted
    private JTextField maxHAcceptorTextField;
    @PreferencesService.Persisted
    private JTextField maxHDonorTextField;
    @PreferencesService.Persisted
    private JTextField maxLogPTextField;
    @PreferencesService.Persisted
    private JTextField maxMassTextField;
    /**
     * Upper limit for a Max run and the count requested in random mode. Only digits can be typed
     * into it, checkOptions checks the range 1 to MAX_ENUMERATED_COUNT, and in compounds-only mode
     * initViewerMode fixes it to 20.
     */
    @PreferencesService.Persisted
    private JTextField maxNumberField;
    @PreferencesService.Persisted
    private JRadioButton maxRadioButton;
    @PreferencesService.Persisted
    private JTextField minHAcceptorTextField;
    @PreferencesService.Persisted
    private JTextField minHDonorTextField;
    @PreferencesService.Persisted
    private JTextField minLogPTextField;
    @PreferencesService.Persisted
    private JTextField minMassTextField;
    private JPanel notificationPanel;
    private JPanel optionsPanel;
    private JProgressBar progressBar;
    private JPanel progressBarPanel;
    @PreferencesService.Persisted
    private JRadioButton randomRadioButton;
    private JButton resetSettingsButton;
    private JToolBar resultsGridToolbar;
    private JPanel resultsPanel;
    private JToolBar resultsSpreadsheetToolBar;
    private JTabbedPane resultsTabbedPane;
    private JPanel scaffoldPanel;
    @PreferencesService.Persisted
    private JRadioButton sequentialRadioButton;
    private JButton spreadsheetExportButton;
    private JPanel spreadsheetViewPanel;
    private JButton spreadsheetZoomInButton;
    private JButton spreadsheetZoomOutButton;
    private JLabel statusLabel;

    public EnumerationTopComponent(MarkushTopComponent markushComponent) {

        // The data object comes from the owning Markush window, and updateName below reads its
        // display name back through getDataObject.
        super(markushComponent.getDataObject());
        // Must run first: every later step reads panels and widgets that this generated method
        // creates.
        initComponents();

        setName(Bundle.CTL_EnumerationTopComponent());

        // Assigned before updateName and the init methods because initScaffoldView and later
        // updateDisplay read it.
        fragModel = markushComponent.getFragmentModel();
        updateName();
        // These add the scaffold view, the grid and the spreadsheet into panels created by
        // initComponents, then bind the zoom keys.
        initScaffoldView();
        initResultsGridView();
        initResultsSpreadsheetView();
        initZoomActions();

        // Called before restore(this), so it sees the widget states set up by initComponents; the
        // reset button later restores from the same defaultPreferences object.
        PreferencesService.persist(this, defaultPreferences);
        // Replaces those defaults with the settings saved by the last Enumerate click, if any.
        PreferencesService.restore(this);

        statusLabel.setText("");
        // The warning label's text is chosen once here by editability; updateNotificationPanel
        // only toggles its visibility.
        if (fragModel.isEditable()) {
            markushWarningLabel.setText(Bundle.LBL_MarkushModifiedWarning());
        } else {
            markushWarningLabel.setText(Bundle.LBL_CompoundsOnlyModeWarning());
        }

        // The results area stays hidden until the first Enumerate click makes it visible.
        resultsPanel.setVisible(false);
        // Run after restore so the enabled state of counts, filters and the button follows the
        // restored selections and the compounds-only rules.
        updateDisplay();

        // Registered last so that model events reach a fully set-up component. Any later change
        // marks the results as stale. It is removed when the window closes.
        fragModel.addListener(modelListener);

        // ensure that only digits can be entered for these fields
        maxNumberField.addKeyListener(new DigitKeyAdapter());

        minMassTextField.addKeyListener(new DigitKeyAdapter());
        maxMassTextField.addKeyListener(new DigitKeyAdapter());

        minHDonorTextField.addKeyListener(new DigitKeyAdapter());
        maxHDonorTextField.addKeyListener(new DigitKeyAdapter());

        minHAcceptorTextField.addKeyListener(new DigitKeyAdapter());
        maxHAcceptorTextField.addKeyListener(new DigitKeyAdapter());

        // LogP field accepts decimal numbers
        minLogPTextField.addKeyListener(new DigitKeyAdapter(true));
        maxLogPTextField.addKeyListener(new DigitKeyAdapter(true));
    }

    /**
     * Key filter for the numeric option fields: it swallows typed characters that would not belong
     * in a number, so they never reach the field. With enableSpecialCharacters set, '.' and '-'
     * are also let through, in any position and any number of times, so a text like "1-" can still
     * be entered and is only rejected when initRuntimeFilter parses it.
     */
    private class DigitKeyAdapter extends KeyAdapter {

        private final boolean enableSpecialCharacters;

        public DigitKeyAdapter() {
            this(false);
        }
        
        public DigitKeyAdapter(boolean enableSpecialCharacters) {
            this.enableSpecialCharacters = enableSpecialCharacters;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // A character is consumed when it is not a digit and either special characters are off
            // or it is neither '.' nor '-'; e.g. 'a' is always consumed, while '-' is consumed
            // only when the flag is false.
            if (!Character.isDigit(e.getKeyChar())
                    && (!enableSpecialCharacters || e.getKeyChar() != '.' && e.getKeyChar() != '-')) {
                e.consume();
            }
        }
    }

    private void initScaffoldView() {
        // Built over the shared fragment model with enableEvents false, and framed with an etched
        // border.
        scaffoldView = new ScaffoldViewPanel(fragModel, /*enableEvents=*/false);
        scaffoldView.setBorder(BorderFactory.createEtchedBorder());
        scaffoldPanel.add(scaffoldView, BorderLayout.CENTER);
    }

    /**
     * Wraps the grid in a zoomable scroll pane that calls back handleZoomGridView. The horizontal
     * scrollbar is never shown while the vertical one always is, so width is handled through the
     * grid's column count.
     */
    private void initResultsGridView() {
        resultsGridModel = new MoleculeGridModel();
        resultsGridView = new MoleculeGridView(resultsGridModel);
        JScrollPane scrollPane = new ZoomableScrollPane(resultsGridView, this::handleZoomGridView);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.GRAY));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        gridViewPanel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Builds the read-only spreadsheet with its zoom callback. If createTableModel throws
     * IOException an error dialog is shown, resultsTableModel stays unassigned and nothing is
     * added to spreadsheetViewPanel.
     */
    private void initResultsSpreadsheetView() {
        try {
            resultsTableModel = createTableModel();
            resultsTableView = new StructureTableView(resultsTableModel, /*editable=*/false);
            JScrollPane scrollPane = new ZoomableScrollPane(resultsTableView, this::handleZoomSpreadsheetView);
            scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.GRAY));
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            spreadsheetViewPanel.add(scrollPane, BorderLayout.CENTER);
        } catch (IOException e) {
            NbDialogHandler.showErrorMessageDialog("Initialization error: " + e.getMessage(), "Error");
        }
    }

    /**
     * Binds Ctrl with the numeric keypad plus and minus keys to the zoom actions.
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes them fire whenever focus is anywhere inside this
     * window.
     */
    private void initZoomActions() {
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK, false), "zoomIn");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK, false), "zoomOut");
        getActionMap().put("zoomIn", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Tab 0 is the grid, which initComponents adds first; any other selected tab is
                // treated as the spreadsheet.
                if (resultsTabbedPane.getSelectedIndex() == 0) {
                    handleZoomGridView(Zoom.IN);
                } else {
                    handleZoomSpreadsheetView(Zoom.IN);
                }
            }
        });
        getActionMap().put("zoomOut", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (resultsTabbedPane.getSelectedIndex() == 0) {
                    handleZoomGridView(Zoom.OUT);
                } else {
                    handleZoomSpreadsheetView(Zoom.OUT);
                }
            }
        });
    }

    /**
     * Zooming the grid changes how many structures share a row: zoom in shows fewer, larger cells
     * and zoom out shows more, smaller ones.
     */
    public void handleZoomGridView(Zoom zoom) {
        if (zoom == Zoom.IN) {
            resultsGridView.decreaseColumnCount();
        } else {
            resultsGridView.increaseColumnCount();
        }
    }
    
    public void handleZoomSpreadsheetView(Zoom zoom) {
        if (zoom == Zoom.IN) {
            // There is no upper bound on zooming in: from 20 px repeated steps give 24, 28 and 33,
            // each truncated after multiplying by 1.2.
            int newRowHeight = (int)(resultsTableView.getRowHeight() * SPREADSHEET_VIEW_ZOOM_FACTOR);
            resultsTableView.setRowHeight(newRowHeight);
        } else {
            int newRowHeight = Math.max(
                    (int)(resultsTableView.getRowHeight() / SPREADSHEET_VIEW_ZOOM_FACTOR), 
                    SPREADSHEET_VIEW_MIN_ROW_HEIGHT);
            resultsTableView.setRowHeight(newRowHeight);
        }
    }

    /**
     * Creates the table model where the enumerated structures are added.
     */
    private StructureTableModel createTableModel() throws IOException {
        // The spreadsheet starts with formula and mass columns; R-group columns are added per run
        // by initRgroupColumns. Editing, the structure checker and the duplicate check are
        // switched off, so duplicate removal happens only in the worker when that option is
        // chosen.
        StructureTableModelOptions options = new StructureTableModelOptions(new ColumnDescriptor[] {
            new ColumnDescriptor(ColumnCalculator.FORMULA_CALCULATOR),
            new ColumnDescriptor(ColumnCalculator.MASS_CALCULATOR)
        });
        options.setEditable(false);
        options.setCompoundsOnly(false);
        options.setCheckerEnabled(false);
        options.setDuplicateCheckEnabled(false);
        return new StructureTableModel(options);
    }

    /**
     * Keeps the window title in step when the data object is replaced.
     */
    public void setDataObject(MarkushDataObject dataObject) {
        super.setDataObject(dataObject);
        updateName();
    }

    @Override
    public MarkushDataObject getDataObject() {
        // Resolved through the component's lookup on each call rather than from a field;
        // updateName reads it to build the title.
        return getLookup().lookup(MarkushDataObject.class);
    }

    public void updateName() {
        String markushName = getDataObject().getDisplayName();
        setName(String.format(WINDOW_NAME_PATTERN, markushName));
    }

    /**
     * Central refresh run after every option click, model change, start, cancel and reset, and
     * from done(). Each step rereads widget state and enumStatus, so calling it again gives the
     * same result.
     */
    private void updateDisplay() {

        initViewerMode();
        updateStatusDisplay();
        updateNotificationPanel();
        updateEnumCountControls();
        updateBiasedFilterControls();
    }

    /**
     * In compounds-only mode, when the model is not editable, this pins runs to at most 20
     * structures and turns the infeasible-ring filter off. Because updateDisplay calls it every
     * time, restored or reset settings cannot leave other values in place.
     */
    private void initViewerMode() {
        if (!fragModel.isEditable()) {
            maxNumberField.setText("20");
            maxNumberField.setEnabled(false);
            maxRadioButton.setEnabled(false);
            allRadioButton.setEnabled(false);
            filterInfeasibleRingsCheckBox.setSelected(false);
            filterInfeasibleRingsCheckBox.setEnabled(false);
        }
    }

    private void updateStatusDisplay() {
        if (!enumStatus.isInProgress()) {
            // Enumerate is disabled for an empty scaffold, and until a canceled run's worker has
            // ended, so that it cannot feed a new run. Cancel stays enabled during a run whatever
            // the scaffold holds.
            boolean isEmptyMarkush = fragModel.getScaffold().isEmpty();
            controlButton.setEnabled(!isEmptyMarkush && (worker == null || worker.isDone()));
            controlButton.setText(BUTTON_LABEL_START);
            progressBarPanel.setVisible(false);
        } else {
            // During a run the button acts as Cancel and the progress bar panel is visible.
            controlButton.setEnabled(true);
            controlButton.setText(BUTTON_LABEL_CANCEL);
            progressBarPanel.setVisible(true);
        }
    }

    /**
     * One label carries either warning. E.g. an editable model edited after a run shows the
     * modified warning until the next run starts, when controlButtonActionPerformed clears
     * isMarkushModified; the label is hidden while a run is in progress.
     */
    private void updateNotificationPanel() {

        // warning if the Markush was modified after the result opened
        boolean showModifiedWarning = isMarkushModified && enumStatus.hasRun();
        boolean showNonEditableWarning = !fragModel.isEditable();
        markushWarningLabel.setVisible(
                (showModifiedWarning || showNonEditableWarning) && !enumStatus.isInProgress());
    }

    /**
     * All is offered only for sequential enumeration of an editable model; when it is unavailable,
     * Max is forced, so random mode always has a number. E.g. choosing Random while All is
     * selected switches to Max and enables the count field.
     */
    private void updateEnumCountControls() {
        allRadioButton.setEnabled(sequentialRadioButton.isSelected() && fragModel.isEditable());
        if (!allRadioButton.isEnabled()) {
            maxRadioButton.setSelected(true);
        }
        maxNumberField.setEnabled(maxRadioButton.isSelected() && fragModel.isEditable());
    }

    /**
     * Property filters apply only to sequential runs on an editable model. Otherwise each box is
     * unchecked as well as disabled, so initRuntimeFilter does not add it. Each min and max field
     * pair below is enabled exactly when its box is checked.
     */
    private void updateBiasedFilterControls() {

        boolean biasedFiltersEnabled = fragModel.isEditable() && sequentialRadioButton.isSelected();
        JCheckBox[] checkBoxes = {massFilterCheckBox, hDonorCheckBox, hAcceptorCheckBox, logPCheckBox};
        for (JCheckBox checkBox : checkBoxes) {
            if (biasedFiltersEnabled) {
                checkBox.setEnabled(true);
            } else {
                checkBox.setEnabled(false);
                checkBox.setSelected(false);
            }
        }

        minMassTextField.setEnabled(massFilterCheckBox.isSelected());
        maxMassTextField.setEnabled(massFilterCheckBox.isSelected());

        minHDonorTextField.setEnabled(hDonorCheckBox.isSelected());
        maxHDonorTextField.setEnabled(hDonorCheckBox.isSelected());

        minHAcceptorTextField.setEnabled(hAcceptorCheckBox.isSelected());
        maxHAcceptorTextField.setEnabled(hAcceptorCheckBox.isSelected());

        minLogPTextField.setEnabled(logPCheckBox.isSelected());
        maxLogPTextField.setEnabled(logPCheckBox.isSelected());
    }

    /**
     * Any fragment model event marks the shown results as stale and refreshes the controls; an
     * emptied scaffold thereby also disables Enumerate. The flag is cleared only when a new run
     * starts.
     */
    private void modelChanged(FragmentModelEvent e) {
        isMarkushModified = true;
        updateDisplay();
    }

    /**
     * Validates only the maximum count, and only when Max is selected. E.g. "0" or "20000000" give
     * the range message, while "" or "99999999999", which is beyond int, give the illegal-number
     * message. On failure an error dialog is shown and false stops the run before anything else
     * changes; filter bounds are parsed later, in initRuntimeFilter.
     */
    private boolean checkOptions() {

        String errorMessage = null;
        if (maxRadioButton.isSelected()) {
            String maxNumberStr = maxNumberField.getText();
            try {
                int maxNumber = Integer.parseInt(maxNumberStr);
                if (maxNumber < 1 || maxNumber > MAX_ENUMERATED_COUNT) {
                    errorMessage = String.format("Maximum number of structures should be between %d and %d.", 1, MAX_ENUMERATED_COUNT);
                }
            } catch (NumberFormatException e) {
                errorMessage = String.format("Illegal maximum number of structures: %s.", maxNumberStr);
            }
        }

        if (errorMessage == null) {
            return true;
        } else {
            NbDialogHandler.showErrorMessageDialog(errorMessage, "Illegal Options");
            return false;
        }
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
        // Drops the enumerated molecules when the window closes, so they are not kept in memory. A
        // run still in progress is canceled, and what it loads before it ends is dropped in done().
        if (enumStatus.isInProgress()) {
            enumStatus = EnumerationStatus.CANCELED;
        }
        fragModel.removeListener(modelListener);
        // Runs after the listener is removed; if a worker is still running, its done() clears
        // again whatever it loads afterwards.
        clearResults();
    }

    /**
     * Empties both result models but leaves the R-group columns in the spreadsheet;
     * resetResultModels removes those when the next run starts.
     */
    private void clearResults() {
        resultsGridModel.clear();
        resultsTableModel.clear();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // enumNumberGroup makes Max and All mutually exclusive, and enumModeGroup does the same
        // for sequential and random enumeration.
        enumNumberGroup = new javax.swing.ButtonGroup();
        enumModeGroup = new javax.swing.ButtonGroup();
        resultsPanel = new javax.swing.JPanel();
        resultsTabbedPane = new javax.swing.JTabbedPane();
        gridViewPanel = new javax.swing.JPanel();
        resultsGridToolbar = new javax.swing.JToolBar();
        gridZoomInButton = new javax.swing.JButton();
        gridZoomOutButton = new javax.swing.JButton();
        gridExportButton = new javax.swing.JButton();
        spreadsheetViewPanel = new javax.swing.JPanel();
        resultsSpreadsheetToolBar = new javax.swing.JToolBar();
        spreadsheetZoomInButton = new javax.swing.JButton();
        spreadsheetZoomOutButton = new javax.swing.JButton();
        spreadsheetExportButton = new javax.swing.JButton();
        scaffoldPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        mainOptionsGroup = new javax.swing.JPanel();
        sequentialRadioButton = new javax.swing.JRadioButton();
        randomRadioButton = new javax.swing.JRadioButton();
        enumNumberLabel = new javax.swing.JLabel();
        maxRadioButton = new javax.swing.JRadioButton();
        allRadioButton = new javax.swing.JRadioButton();
        maxNumberField = new javax.swing.JTextField();
        enumModeLabel = new javax.swing.JLabel();
        enumerateHomologiesCheckBox = new javax.swing.JCheckBox();
        filteringOptionsGroup = new javax.swing.JPanel();
        filterDuplicatesCheckBox = new javax.swing.JCheckBox();
        filterValenceErrorsCheckBox = new javax.swing.JCheckBox();
        filterInfeasibleRingsCheckBox = new javax.swing.JCheckBox();
        displayOptionsGroup = new javax.swing.JPanel();
        coloringCheckBox = new javax.swing.JCheckBox();
        alignmentCheckBox = new javax.swing.JCheckBox();
        controlButton = new javax.swing.JButton();
        biasedOptionsGroup = new javax.swing.JPanel();
        massFilterCheckBox = new javax.swing.JCheckBox();
        minMassTextField = new javax.swing.JTextField();
        maxMassTextField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        hDonorCheckBox = new javax.swing.JCheckBox();
        minHDonorTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        maxHDonorTextField = new javax.swing.JTextField();
        minHAcceptorTextField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        maxHAcceptorTextField = new javax.swing.JTextField();
        logPCheckBox = new javax.swing.JCheckBox();
        minLogPTextField = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        maxLogPTextField = new javax.swing.JTextField();
        hAcceptorCheckBox = new javax.swing.JCheckBox();
        logPBetaLabel = new javax.swing.JLabel();
        resetSettingsButton = new javax.swing.JButton();
        notificationPanel = new javax.swing.JPanel();
        progressBarPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        markushWarningLabel = new javax.swing.JLabel();
        statusLabel = new javax.swing.JLabel();

        resultsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 5, 10));
        resultsPanel.setLayout(new java.awt.BorderLayout());

        gridViewPanel.setLayout(new java.awt.BorderLayout());

        resultsGridToolbar.setFloatable(false);
        resultsGridToolbar.setOrientation(javax.swing.SwingConstants.VERTICAL);
        resultsGridToolbar.setRollover(true);

        // Icons are loaded from the classpath; the zoom and export icons are shared by the grid
        // and spreadsheet toolbars.
        gridZoomInButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_in24.png"))); // NOI18N
        gridZoomInButton.setToolTipText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.gridZoomInButton.toolTipText")); // NOI18N
        gridZoomInButton.setFocusable(false);
        gridZoomInButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        gridZoomInButton.setMaximumSize(new java.awt.Dimension(31, 31));
        gridZoomInButton.setMinimumSize(new java.awt.Dimension(31, 31));
        gridZoomInButton.setPreferredSize(new java.awt.Dimension(31, 31));
        gridZoomInButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Each toolbar button forwards to a handler below, which calls the same zoom or export
        // code as the keyboard actions.
        gridZoomInButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gridZoomInButtonActionPerformed(evt);
            }
        });
        resultsGridToolbar.add(gridZoomInButton);

        gridZoomOutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_out24.png"))); // NOI18N
        gridZoomOutButton.setToolTipText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.gridZoomOutButton.toolTipText")); // NOI18N
        gridZoomOutButton.setFocusable(false);
        gridZoomOutButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        gridZoomOutButton.setMaximumSize(new java.awt.Dimension(31, 31));
        gridZoomOutButton.setMinimumSize(new java.awt.Dimension(31, 31));
        gridZoomOutButton.setPreferredSize(new java.awt.Dimension(31, 31));
        gridZoomOutButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        gridZoomOutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gridZoomOutButtonActionPerformed(evt);
            }
        });
        resultsGridToolbar.add(gridZoomOutButton);

        gridExportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/beldetia/icons/common/saveas24.png"))); // NOI18N
        gridExportButton.setToolTipText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.gridExportButton.toolTipText")); // NOI18N
        gridExportButton.setFocusable(false);
        gridExportButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        gridExportButton.setMaximumSize(new java.awt.Dimension(31, 31));
        gridExportButton.setMinimumSize(new java.awt.Dimension(31, 31));
        gridExportButton.setPreferredSize(new java.awt.Dimension(31, 31));
        gridExportButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        gridExportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gridExportButtonActionPerformed(evt);
            }
        });
        resultsGridToolbar.add(gridExportButton);

        // BEFORE_LINE_BEGINS puts the vertical toolbar at the leading edge of the grid.
        gridViewPanel.add(resultsGridToolbar, BorderLayout.BEFORE_LINE_BEGINS);

        // First tab, index 0, which the zoom key actions treat as the grid.
        resultsTabbedPane.addTab(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.gridViewPanel.TabConstraints.tabTitle"), gridViewPanel); // NOI18N

        spreadsheetViewPanel.setLayout(new java.awt.BorderLayout());

        resultsSpreadsheetToolBar.setFloatable(false);
        resultsSpreadsheetToolBar.setOrientation(javax.swing.SwingConstants.VERTICAL);
        resultsSpreadsheetToolBar.setRollover(true);

        spreadsheetZoomInButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_in24.png"))); // NOI18N
        spreadsheetZoomInButton.setToolTipText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.spreadsheetZoomInButton.toolTipText")); // NOI18N
        spreadsheetZoomInButton.setFocusable(false);
        spreadsheetZoomInButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        spreadsheetZoomInButton.setMaximumSize(new java.awt.Dimension(31, 31));
        spreadsheetZoomInButton.setMinimumSize(new java.awt.Dimension(31, 31));
        spreadsheetZoomInButton.setPreferredSize(new java.awt.Dimension(31, 31));
        spreadsheetZoomInButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        spreadsheetZoomInButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                spreadsheetZoomInButtonActionPerformed(evt);
            }
        });
        resultsSpreadsheetToolBar.add(spreadsheetZoomInButton);

        spreadsheetZoomOutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_out24.png"))); // NOI18N
        spreadsheetZoomOutButton.setToolTipText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.spreadsheetZoomOutButton.toolTipText")); // NOI18N
        spreadsheetZoomOutButton.setFocusable(false);
        spreadsheetZoomOutButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        spreadsheetZoomOutButton.setMaximumSize(new java.awt.Dimension(31, 31));
        spreadsheetZoomOutButton.setMinimumSize(new java.awt.Dimension(31, 31));
        spreadsheetZoomOutButton.setPreferredSize(new java.awt.Dimension(31, 31));
        spreadsheetZoomOutButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        spreadsheetZoomOutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                spreadsheetZoomOutButtonActionPerformed(evt);
            }
        });
        resultsSpreadsheetToolBar.add(spreadsheetZoomOutButton);

        spreadsheetExportButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/beldetia/icons/common/saveas24.png"))); // NOI18N
        spreadsheetExportButton.setToolTipText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.spreadsheetExportButton.toolTipText")); // NOI18N
        spreadsheetExportButton.setFocusable(false);
        spreadsheetExportButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        spreadsheetExportButton.setMaximumSize(new java.awt.Dimension(31, 31));
        spreadsheetExportButton.setMinimumSize(new java.awt.Dimension(31, 31));
        spreadsheetExportButton.setPreferredSize(new java.awt.Dimension(31, 31));
        spreadsheetExportButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        spreadsheetExportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                spreadsheetExportButtonActionPerformed(evt);
            }
        });
        resultsSpreadsheetToolBar.add(spreadsheetExportButton);

        spreadsheetViewPanel.add(resultsSpreadsheetToolBar, BorderLayout.BEFORE_LINE_BEGINS);

        // Second tab; the zoom keys act on it whenever the grid tab is not selected.
        resultsTabbedPane.addTab(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.spreadsheetViewPanel.TabConstraints.tabTitle"), spreadsheetViewPanel); // NOI18N

        resultsPanel.add(resultsTabbedPane, BorderLayout.CENTER);

        scaffoldPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 4, 0));
        // The scaffold preview has a fixed 320 by 180 size, both minimum and preferred.
        scaffoldPanel.setMinimumSize(new java.awt.Dimension(320, 180));
        scaffoldPanel.setPreferredSize(new java.awt.Dimension(320, 180));
        scaffoldPanel.setLayout(new java.awt.BorderLayout());

        mainOptionsGroup.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.mainOptionsGroup.border.title"))); // NOI18N
        mainOptionsGroup.setPreferredSize(new java.awt.Dimension(220, 167));

        enumModeGroup.add(sequentialRadioButton);
        // Sequential mode is selected by default, which makes All and the property filters
        // available.
        sequentialRadioButton.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(sequentialRadioButton, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.sequentialRadioButton.text")); // NOI18N
        sequentialRadioButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        sequentialRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // All four enumeration radio buttons share enumOptionActionPerformed, which only
                // reruns updateDisplay so the dependent controls follow the new choice.
                enumOptionActionPerformed(evt);
            }
        });

        enumModeGroup.add(randomRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(randomRadioButton, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.randomRadioButton.text")); // NOI18N
        randomRadioButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        randomRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enumOptionActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(enumNumberLabel, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.enumNumberLabel.text")); // NOI18N

        enumNumberGroup.add(maxRadioButton);
        // Max is the default count mode, so a fresh window validates maxNumberField on the first
        // run.
        maxRadioButton.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(maxRadioButton, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.maxRadioButton.text")); // NOI18N
        maxRadioButton.setMargin(new java.awt.Insets(2, 0, 0, 0));
        maxRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enumOptionActionPerformed(evt);
            }
        });

        enumNumberGroup.add(allRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(allRadioButton, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.allRadioButton.text")); // NOI18N
        allRadioButton.setMargin(new java.awt.Insets(2, 0, 0, 0));
        allRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enumOptionActionPerformed(evt);
            }
        });

        maxNumberField.setColumns(8);
        maxNumberField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // Initial count comes from the resource bundle; saved preferences may replace it in the
        // constructor.
        maxNumberField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.maxNumberField.text")); // NOI18N
        maxNumberField.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        maxNumberField.setPreferredSize(new java.awt.Dimension(80, 19));

        org.openide.awt.Mnemonics.setLocalizedText(enumModeLabel, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.enumModeLabel.text")); // NOI18N

        // Homology enumeration starts enabled; its state is passed straight to the plugin in
        // initEnumerationOptions.
        enumerateHomologiesCheckBox.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(enumerateHomologiesCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.enumerateHomologiesCheckBox.text")); // NOI18N

        javax.swing.GroupLayout mainOptionsGroupLayout = new javax.swing.GroupLayout(mainOptionsGroup);
        mainOptionsGroup.setLayout(mainOptionsGroupLayout);
        mainOptionsGroupLayout.setHorizontalGroup(
            mainOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainOptionsGroupLayout.createSequentialGroup()
                .addGroup(mainOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mainOptionsGroupLayout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addGroup(mainOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(enumNumberLabel)
                            .addComponent(enumModeLabel)
                            .addGroup(mainOptionsGroupLayout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addGroup(mainOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(allRadioButton)
                                    .addGroup(mainOptionsGroupLayout.createSequentialGroup()
                                        .addComponent(sequentialRadioButton)
                                        .addGap(25, 25, 25)
                                        .addComponent(randomRadioButton))
                                    .addGroup(mainOptionsGroupLayout.createSequentialGroup()
                                        .addComponent(maxRadioButton)
                                        .addGap(18, 18, Short.MAX_VALUE)
                                        .addComponent(maxNumberField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                    .addGroup(mainOptionsGroupLayout.createSequentialGroup()
                        .addGap(4, 4, 4)
                        .addComponent(enumerateHomologiesCheckBox)))
                .addGap(5, 5, 5))
        );
        mainOptionsGroupLayout.setVerticalGroup(
            mainOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainOptionsGroupLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(enumModeLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(sequentialRadioButton)
                    .addComponent(randomRadioButton))
                .addGap(8, 8, 8)
                .addComponent(enumNumberLabel)
                .addGap(2, 2, 2)
                .addGroup(mainOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(maxRadioButton)
                    .addComponent(maxNumberField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)
                .addComponent(allRadioButton)
                .addGap(10, 10, 10)
                .addComponent(enumerateHomologiesCheckBox)
                .addGap(0, 0, 0))
        );

        filteringOptionsGroup.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.filteringOptionsGroup.border.title"))); // NOI18N
        filteringOptionsGroup.setPreferredSize(new java.awt.Dimension(210, 90));

        // The duplicate, valence and infeasible-ring filters all start enabled.
        filterDuplicatesCheckBox.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(filterDuplicatesCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.filterDuplicatesCheckBox.text")); // NOI18N
        filterDuplicatesCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));

        filterValenceErrorsCheckBox.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(filterValenceErrorsCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.filterValenceErrorsCheckBox.text")); // NOI18N
        filterValenceErrorsCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));

        filterInfeasibleRingsCheckBox.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(filterInfeasibleRingsCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.filterInfeasibleRingsCheckBox.text")); // NOI18N
        filterInfeasibleRingsCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));

        javax.swing.GroupLayout filteringOptionsGroupLayout = new javax.swing.GroupLayout(filteringOptionsGroup);
        filteringOptionsGroup.setLayout(filteringOptionsGroupLayout);
        filteringOptionsGroupLayout.setHorizontalGroup(
            filteringOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filteringOptionsGroupLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(filteringOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(filterDuplicatesCheckBox)
                    .addComponent(filterValenceErrorsCheckBox)
                    .addComponent(filterInfeasibleRingsCheckBox))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        filteringOptionsGroupLayout.setVerticalGroup(
            filteringOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filteringOptionsGroupLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(filterDuplicatesCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterValenceErrorsCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterInfeasibleRingsCheckBox))
        );

        displayOptionsGroup.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.displayOptionsGroup.border.title"))); // NOI18N
        displayOptionsGroup.setPreferredSize(new java.awt.Dimension(210, 69));

        // Coloring and scaffold alignment start enabled; initEnumerationOptions passes both to the
        // plugin.
        coloringCheckBox.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(coloringCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.coloringCheckBox.text")); // NOI18N
        coloringCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));

        alignmentCheckBox.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(alignmentCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.alignmentCheckBox.text")); // NOI18N
        alignmentCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));

        javax.swing.GroupLayout displayOptionsGroupLayout = new javax.swing.GroupLayout(displayOptionsGroup);
        displayOptionsGroup.setLayout(displayOptionsGroupLayout);
        displayOptionsGroupLayout.setHorizontalGroup(
            displayOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(displayOptionsGroupLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(displayOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(alignmentCheckBox)
                    .addComponent(coloringCheckBox))
                .addGap(3, 3, 3))
        );
        displayOptionsGroupLayout.setVerticalGroup(
            displayOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(displayOptionsGroupLayout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addComponent(alignmentCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(coloringCheckBox))
        );

        org.openide.awt.Mnemonics.setLocalizedText(controlButton, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.controlButton.text")); // NOI18N
        controlButton.setPreferredSize(new java.awt.Dimension(115, 23));
        controlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The only entry point for starting and canceling a run.
                controlButtonActionPerformed(evt);
            }
        });

        biasedOptionsGroup.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.biasedOptionsGroup.border.title"))); // NOI18N
        biasedOptionsGroup.setPreferredSize(new java.awt.Dimension(250, 127));

        org.openide.awt.Mnemonics.setLocalizedText(massFilterCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.massFilterCheckBox.text")); // NOI18N
        massFilterCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));
        massFilterCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Each property checkbox reruns updateDisplay so its min and max fields follow the
                // box.
                massFilterCheckBoxActionPerformed(evt);
            }
        });

        minMassTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        minMassTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.minMassTextField.text")); // NOI18N
        // Starts disabled; updateBiasedFilterControls enables it only while massFilterCheckBox is
        // checked.
        minMassTextField.setEnabled(false);
        minMassTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        minMassTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        maxMassTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        maxMassTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.maxMassTextField.text")); // NOI18N
        maxMassTextField.setEnabled(false);
        maxMassTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        maxMassTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.jLabel2.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(hDonorCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.hDonorCheckBox.text")); // NOI18N
        hDonorCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));
        hDonorCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hDonorCheckBoxActionPerformed(evt);
            }
        });

        minHDonorTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        minHDonorTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.minHDonorTextField.text")); // NOI18N
        minHDonorTextField.setEnabled(false);
        minHDonorTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        minHDonorTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.jLabel3.text")); // NOI18N

        maxHDonorTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        maxHDonorTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.maxHDonorTextField.text")); // NOI18N
        maxHDonorTextField.setEnabled(false);
        maxHDonorTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        maxHDonorTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        minHAcceptorTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        minHAcceptorTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.minHAcceptorTextField.text")); // NOI18N
        minHAcceptorTextField.setEnabled(false);
        minHAcceptorTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        minHAcceptorTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel4, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.jLabel4.text")); // NOI18N

        maxHAcceptorTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        maxHAcceptorTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.maxHAcceptorTextField.text")); // NOI18N
        maxHAcceptorTextField.setEnabled(false);
        maxHAcceptorTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        maxHAcceptorTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        org.openide.awt.Mnemonics.setLocalizedText(logPCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.logPCheckBox.text")); // NOI18N
        logPCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));
        logPCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logPCheckBoxActionPerformed(evt);
            }
        });

        minLogPTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        minLogPTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.minLogPTextField.text")); // NOI18N
        minLogPTextField.setEnabled(false);
        minLogPTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        minLogPTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        org.openide.awt.Mnemonics.setLocalizedText(jLabel5, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.jLabel5.text")); // NOI18N

        maxLogPTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        maxLogPTextField.setText(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.maxLogPTextField.text")); // NOI18N
        maxLogPTextField.setEnabled(false);
        maxLogPTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        maxLogPTextField.setPreferredSize(new java.awt.Dimension(40, 20));

        org.openide.awt.Mnemonics.setLocalizedText(hAcceptorCheckBox, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.hAcceptorCheckBox.text")); // NOI18N
        hAcceptorCheckBox.setMargin(new java.awt.Insets(0, 0, 2, 0));
        hAcceptorCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hAcceptorCheckBoxActionPerformed(evt);
            }
        });

        // Drawn in the look and feel's disabled text color, so it reads as a secondary note beside
        // the LogP option.
        logPBetaLabel.setForeground(javax.swing.UIManager.getDefaults().getColor("Label.disabledForeground"));
        org.openide.awt.Mnemonics.setLocalizedText(logPBetaLabel, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.logPBetaLabel.text")); // NOI18N

        javax.swing.GroupLayout biasedOptionsGroupLayout = new javax.swing.GroupLayout(biasedOptionsGroup);
        biasedOptionsGroup.setLayout(biasedOptionsGroupLayout);
        biasedOptionsGroupLayout.setHorizontalGroup(
            biasedOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(biasedOptionsGroupLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(biasedOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(biasedOptionsGroupLayout.createSequentialGroup()
                        .addComponent(hDonorCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(minHDonorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(3, 3, 3)
                        .addComponent(jLabel3)
                        .addGap(3, 3, 3)
                        .addComponent(maxHDonorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(biasedOptionsGroupLayout.createSequentialGroup()
                        .addComponent(hAcceptorCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(minHAcceptorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(3, 3, 3)
                        .addComponent(jLabel4)
                        .addGap(3, 3, 3)
                        .addComponent(maxHAcceptorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(biasedOptionsGroupLayout.createSequentialGroup()
                        .addComponent(logPCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(logPBetaLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(minLogPTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(3, 3, 3)
                        .addComponent(jLabel5)
                        .addGap(3, 3, 3)
                        .addComponent(maxLogPTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(biasedOptionsGroupLayout.createSequentialGroup()
                        .addComponent(massFilterCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(minMassTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(3, 3, 3)
                        .addComponent(jLabel2)
                        .addGap(3, 3, 3)
                        .addComponent(maxMassTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5))
        );
        biasedOptionsGroupLayout.setVerticalGroup(
            biasedOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(biasedOptionsGroupLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(biasedOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(massFilterCheckBox)
                    .addComponent(minMassTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(maxMassTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(biasedOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(hDonorCheckBox)
                    .addComponent(minHDonorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(maxHDonorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(biasedOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(minHAcceptorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(maxHAcceptorTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(hAcceptorCheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(biasedOptionsGroupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(logPCheckBox)
                    .addComponent(minLogPTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(maxLogPTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5)
                    .addComponent(logPBetaLabel))
                .addGap(2, 2, 2))
        );

        org.openide.awt.Mnemonics.setLocalizedText(resetSettingsButton, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.resetSettingsButton.text")); // NOI18N
        resetSettingsButton.setPreferredSize(new java.awt.Dimension(125, 23));
        resetSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Restores the default options captured in the constructor.
                resetSettingsButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout optionsPanelLayout = new javax.swing.GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, optionsPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(mainOptionsGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(displayOptionsGroup, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(filteringOptionsGroup, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(biasedOptionsGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addComponent(controlButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addComponent(resetSettingsButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 0, 0))
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addComponent(biasedOptionsGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(15, 15, 15)
                        .addGroup(optionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(resetSettingsButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(controlButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addComponent(filteringOptionsGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(8, 8, 8)
                        .addComponent(displayOptionsGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(mainOptionsGroup, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        biasedOptionsGroup.getAccessibleContext().setAccessibleName(org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.biasedOptionsGroup.AccessibleContext.accessibleName")); // NOI18N

        progressBarPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 0));
        progressBarPanel.setPreferredSize(new java.awt.Dimension(210, 20));

        // The value set here is overwritten with 0 by resetProgressDisplay when a run starts, and
        // the panel holding the bar stays hidden until then.
        progressBar.setValue(42);
        progressBar.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        progressBar.setPreferredSize(new java.awt.Dimension(200, 20));
        // Paints the percentage text inside the bar.
        progressBar.setStringPainted(true);

        javax.swing.GroupLayout progressBarPanelLayout = new javax.swing.GroupLayout(progressBarPanel);
        progressBarPanel.setLayout(progressBarPanelLayout);
        progressBarPanelLayout.setHorizontalGroup(
            progressBarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        progressBarPanelLayout.setVerticalGroup(
            progressBarPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(progressBarPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        // Warning text is drawn in red.
        markushWarningLabel.setForeground(new java.awt.Color(224, 0, 0));
        org.openide.awt.Mnemonics.setLocalizedText(markushWarningLabel, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.markushWarningLabel.text")); // NOI18N
        markushWarningLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 0));
        markushWarningLabel.setPreferredSize(new java.awt.Dimension(320, 20));

        org.openide.awt.Mnemonics.setLocalizedText(statusLabel, org.openide.util.NbBundle.getMessage(EnumerationTopComponent.class, "EnumerationTopComponent.statusLabel.text")); // NOI18N
        statusLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 0));
        statusLabel.setPreferredSize(new java.awt.Dimension(40, 20));

        javax.swing.GroupLayout notificationPanelLayout = new javax.swing.GroupLayout(notificationPanel);
        notificationPanel.setLayout(notificationPanelLayout);
        // Progress bar, warning and status text sit side by side in one row, with the status label
        // taking the spare width.
        notificationPanelLayout.setHorizontalGroup(
            notificationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(notificationPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(progressBarPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(markushWarningLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        notificationPanelLayout.setVerticalGroup(
            notificationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(notificationPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(notificationPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(statusLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(markushWarningLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(progressBarPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                )
        );

        // Top row holds the scaffold and the options, then the notification row, and the results
        // panel fills the remaining height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(scaffoldPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(optionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10))
            .addComponent(resultsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(notificationPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(optionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(scaffoldPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(notificationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8)
                .addComponent(resultsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void controlButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_controlButtonActionPerformed
        if (!enumStatus.isInProgress()) {
            // A rejected count leaves the status, the results and the saved preferences unchanged.
            if (!checkOptions()) {
                return;
            }
            // Saves the current options so the next window opened restores them.
            PreferencesService.persist(this);
            // Set before updateDisplay so the button turns into Cancel and the warnings hide. The
            // worker constructor below also runs on this thread and resets the result models
            // before any structure arrives.
            enumStatus = EnumerationStatus.IN_PROGRESS;
            isMarkushModified = false;
            updateDisplay();
            resultsPanel.setVisible(true);
            worker = new BackgroundWorker();
            worker.execute();
        } else {
            // Only the flag changes here: the worker notices it at the top of its next loop pass,
            // and Enumerate stays disabled until done() has run.
            enumStatus = EnumerationStatus.CANCELED;
            updateDisplay();
        }
    }//GEN-LAST:event_controlButtonActionPerformed

    private void enumOptionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enumOptionActionPerformed
        updateDisplay();
    }//GEN-LAST:event_enumOptionActionPerformed

    private void gridZoomInButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gridZoomInButtonActionPerformed
        handleZoomGridView(Zoom.IN);
    }//GEN-LAST:event_gridZoomInButtonActionPerformed

    private void gridZoomOutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gridZoomOutButtonActionPerformed
        handleZoomGridView(Zoom.OUT);
    }//GEN-LAST:event_gridZoomOutButtonActionPerformed

    private void spreadsheetZoomInButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_spreadsheetZoomInButtonActionPerformed
        handleZoomSpreadsheetView(Zoom.IN);
    }//GEN-LAST:event_spreadsheetZoomInButtonActionPerformed

    private void spreadsheetZoomOutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_spreadsheetZoomOutButtonActionPerformed
        handleZoomSpreadsheetView(Zoom.OUT);
    }//GEN-LAST:event_spreadsheetZoomOutButtonActionPerformed

    private void gridExportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gridExportButtonActionPerformed
        // Both toolbars export through the spreadsheet view, so the grid button produces the same
        // export.
        spreadsheetExportButtonActionPerformed(evt);
    }//GEN-LAST:event_gridExportButtonActionPerformed

    private void spreadsheetExportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_spreadsheetExportButtonActionPerformed

        // The dialog's checkboxes all start selected; their array positions are read below as
        // formula, mass and R-groups.
        JCheckBox[] checkBoxes = new JCheckBox[] {
            new JCheckBox("Formula", true),
            new JCheckBox("Mass", true),
            new JCheckBox("R-groups", true)
        };

        String message = "Select properties to export:";
        // JOptionPane lays out each element of this array in turn, so the message appears above
        // the three checkboxes.
        Object[] params = {message, checkBoxes};

        int response = JOptionPane.showConfirmDialog(
                this, params, "Export Properties", JOptionPane.OK_CANCEL_OPTION);

        if (response == JOptionPane.OK_OPTION) {

            // collect the selected columns
            List<String> columnsToExport = new ArrayList<>();

            // add formula and mass
            if (checkBoxes[0].isSelected()) {
                columnsToExport.add(ColumnCalculator.FORMULA_CALCULATOR.getDefaultColumnName());
            }
            if (checkBoxes[1].isSelected()) {
                columnsToExport.add(ColumnCalculator.MASS_CALCULATOR.getDefaultColumnName());
            }

            // add R-groups
            if (checkBoxes[2].isSelected()) {
                // R-group columns are picked as the Molecule-typed columns other than the one
                // named "Structure", so the structure column is left out of this list.
                for (int colId = 0; colId < resultsTableModel.getColumnCount(); colId++) {
                    if (resultsTableModel.getColumnClass(colId).equals(Molecule.class)
                            && !"Structure".equals(resultsTableModel.getColumnName(colId))) {
                        columnsToExport.add(resultsTableModel.getColumnName(colId));
                    }
                }
            }

            // The collected column names are handed to the table view, which performs the actual
            // export.
            resultsTableView.exportStructures(columnsToExport);
        }
    }//GEN-LAST:event_spreadsheetExportButtonActionPerformed

    private void massFilterCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_massFilterCheckBoxActionPerformed
        // Refreshing enables or disables the matching min and max fields.
        updateDisplay();
    }//GEN-LAST:event_massFilterCheckBoxActionPerformed

    private void hDonorCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hDonorCheckBoxActionPerformed
        updateDisplay();
    }//GEN-LAST:event_hDonorCheckBoxActionPerformed

    private void hAcceptorCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hAcceptorCheckBoxActionPerformed
        updateDisplay();
    }//GEN-LAST:event_hAcceptorCheckBoxActionPerformed

    private void logPCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_logPCheckBoxActionPerformed
        updateDisplay();
    }//GEN-LAST:event_logPCheckBoxActionPerformed

    private void resetSettingsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resetSettingsButtonActionPerformed
        // Followed by updateDisplay, which also reapplies the compounds-only overrides to the
        // restored values.
        PreferencesService.restore(this, defaultPreferences);
        updateDisplay();
    }//GEN-LAST:event_resetSettingsButtonActionPerformed


    /**
     * Worker that generates enumerated structures in the background.
     */
    private class BackgroundWorker extends SwingWorker<Void, Void> {

        /**
         * Period, in milliseconds, of the Swing timer that moves queued structures into the views.
         */
        private static final int MAX_UPDATE_DELAY = 500;

        private final RgMolecule markush;
        private final MarkushEnumerationPlugin enumPlugin;
        private final MolFilter postFilter;
        /**
         * Reads R-group occurrences from the Markush for the column setup and from each result for
         * its R-group fragments.
         */
        private final EnumerationTracker tracker;
        private final RgroupOccurrenceHandler rgroupHandler;

        /**
         * Number of structures requested by the user, or Integer.MAX_VALUE when All is selected.
         */
        private final int specifiedMaxCount;
        private final Timer timer;
        private final long startTime;
        /**
         * Filled by the worker thread and drained on the event dispatch thread by loadResults; its
         * capacity makes the worker wait when the views fall behind.
         */
        private final BlockingQueue<Molecule> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);

        public BackgroundWorker() {
            
            // This constructor runs on the event dispatch thread, inside
            // controlButtonActionPerformed, so all widget reads and model resets happen here
            // rather than in doInBackground.
            enumPlugin = new MarkushEnumerationPlugin();
            resetProgressDisplay();
            resetResultModels();
            // The parse does not fail here because checkOptions has already validated the text
            // whenever Max is selected.
            specifiedMaxCount = maxRadioButton.isSelected() ? Integer.parseInt(maxNumberField.getText()) : Integer.MAX_VALUE;
            // Must follow the line above: in random mode it passes specifiedMaxCount to the
            // plugin.
            initEnumerationOptions();
            postFilter = initPostFilter();
            markush = fragModel.getCurrentClaim().getMarkush();
            // Built from the same Markush that setMarkushStructure later hands to the plugin.
            tracker = new EnumerationTracker(markush);
            rgroupHandler = new RgroupOccurrenceHandler(fragModel);
            // Runs after resetResultModels removed the previous run's R-group columns, so columns
            // do not pile up across runs; it needs both the tracker and rgroupHandler set above.
            initRgroupColumns();

            // A Swing Timer fires on the event dispatch thread, and this constructor runs there
            // too, so the first tick cannot read startTime before the next line sets it.
            timer = new Timer(MAX_UPDATE_DELAY, e -> loadResults());
            timer.start();
            startTime = System.currentTimeMillis();
        }

        /**
         * Runs on the event dispatch thread after doInBackground returns for any reason. The final
         * loadResults drains what is left in the queue and shows the final status text; if the
         * window was closed during the run, the structures just loaded are dropped again.
         */
        @Override
        protected void done() {
            timer.stop();
            loadResults();
            updateDisplay();
            if (!isOpened()) {
                clearResults();
            }
        }

        @Override
        protected Void doInBackground() throws Exception {

            try {
                // A false result means the plugin rejected the Markush and enumStatus is already
                // ERROR.
                if (!setMarkushStructure()) {
                    return null;
                }

                // A negative result, Integer.MIN_VALUE, means the memory check failed and
                // enumStatus is already ERROR.
                int maxCount = checkStructureCount();
                if (maxCount < 0) {
                    return null;
                }

                int count = 0;

                // loop on resulting structures
                while (enumPlugin.hasMoreStructures()) {

                    // check if the enumeration is cancelled
                    if (enumStatus == EnumerationStatus.CANCELED) {
                        return null;
                    }

                    Molecule nextMol = enumPlugin.getNextStructure();
                    // Rejected structures are skipped before counting, so the plugin may deliver
                    // more structures than maxCount while count and the progress bar reflect only
                    // accepted ones.
                    if (!postFilter.accept(nextMol)) {
                        continue;
                    }

                    // process result and store it in the queue
                    postprocessResult(nextMol);
                    try {
                        // Blocks while the queue is full, until the event dispatch thread drains
                        // it; an interrupt ends the loop.
                        queue.put(nextMol);
                    } catch (InterruptedException e) {
                        return null;
                    }

                    count++;
                    // Percent of the cap, e.g. 250 of 1,000 gives 25. Since count never exceeds
                    // maxCount, the value stays within the 0 to 100 range that setProgress
                    // accepts, and loadResults reads it back through getProgress.
                    setProgress(count * 100 / maxCount);

                    // flush the queue if it is full
                    if (queue.size() == QUEUE_CAPACITY) {
                        // With the queue full the next put would block, so a drain is scheduled
                        // now instead of waiting up to 500 ms for the timer.
                        SwingUtilities.invokeLater(this::loadResults);
                    }

                    // Ends the run at the cap; random runs also get the cap through
                    // setMaxStructureCount.
                    if (count == maxCount) {
                        break;
                    }
                }

                // Reached when the plugin runs out of structures or the cap is hit, but not after
                // a cancel, which returns earlier.
                enumStatus = EnumerationStatus.FINISHED;
                
            } catch (Exception e) {
                // Any other exception is logged, reported in a dialog and turns the status into
                // ERROR; done() still runs and shows what was loaded.
                logger.log(Level.INFO, "Unexpected error during enumeration: " + e.getMessage(), e);
                NbDialogHandler.showErrorMessageDialog(
                        "Error during enumeration:\n" + e.getClass().getName() + ": " + e.getMessage(),
                        "Enumeration Error");
                enumStatus = EnumerationStatus.ERROR;
            }

            return null;
        }

        /**
         * Sets the bar to 0 and the start text, both on the event dispatch thread because the
         * worker constructor runs there.
         */
        private void resetProgressDisplay() {
            progressBar.setValue(0);
            statusLabel.setText(STATUS_START);
        }

        /**
         * Empties both views and strips the R-group columns of the previous run, keeping fixed
         * columns such as the structure column.
         */
        private void resetResultModels() {
            resultsGridModel.clear();
            resultsTableModel.clear();
            
            // remove all R-group columns from the spreadsheet
            for (int colId = resultsTableModel.getColumnCount() - 1; colId >= 0; colId--) {
                if (resultsTableModel.getColumnClass(colId).equals(Molecule.class)
                        && !resultsTableModel.isFixedColumn(resultsTableModel.getColumnName(colId))) {
                    resultsTableModel.removeColumn(colId);
                }
            }
        }

        private void loadResults() {

            // load results on the EDT thread only
            if (!SwingUtilities.isEventDispatchThread()) {
                // Reposted to the event dispatch thread, where both result models and the widgets
                // are updated.
                SwingUtilities.invokeLater(this::loadResults);
                return;
            }

            // load structures from the queue
            if (!queue.isEmpty()) {
                
                // transfer & remove molecules from the queue
                List<Molecule> newMols = new ArrayList<>();
                // drainTo takes everything present at this moment; structures the worker adds
                // right afterwards are picked up by the next call.
                queue.drainTo(newMols);

                // The same batch goes to both models, so the grid and the spreadsheet list the
                // structures in the same order.
                resultsGridModel.addAll(newMols);
                resultsTableModel.bulkImport(newMols, /*select=*/false);
            }

            // update progress bar
            progressBar.setValue(getProgress());
            // At 100 percent the button and progress panel are refreshed from whatever enumStatus
            // holds at that moment.
            if (progressBar.getValue() == 100) {
                updateStatusDisplay();
            }

            // Elapsed time since the worker was built, e.g. 2,360 ms gives 2.36 s, shown as "2.4s"
            // by the %.1f pattern.
            double time = (System.currentTimeMillis() - startTime) / 1000.0;
            statusLabel.setText(String.format(
                    enumStatus.statusLabel, resultsGridModel.size(), time));

            if (enumStatus != EnumerationStatus.IN_PROGRESS) {
                // Once the status leaves IN_PROGRESS, through finish, cancel or error, the
                // periodic reloads stop.
                timer.stop();
            }
        }

        private void initEnumerationOptions() {

            // sequential or random
            if (randomRadioButton.isSelected()) {
                // random: set enum count
                enumPlugin.setRandomEnumeration();
                // In sequential mode no count is passed to the plugin; the loop in doInBackground
                // stops at the cap instead.
                enumPlugin.setMaxStructureCount(specifiedMaxCount);
            }
            
            enumPlugin.setEnumerateHomology(enumerateHomologiesCheckBox.isSelected());
            // The runtime filter is applied by the plugin itself, while postFilter is applied by
            // doInBackground to each delivered structure.
            enumPlugin.setFilter(initRuntimeFilter());
            enumPlugin.setAlignScaffold(alignmentCheckBox.isSelected());
            // Coloring is passed as the value 3 when the box is checked and 0 otherwise.
            enumPlugin.setColoring(coloringCheckBox.isSelected() ? 3 : 0);
            
            // Switched on before the plugin runs; addRgroupProperties later asks the tracker for
            // each result's R-group map and then calls clearEnumCode on it.
            enumPlugin.setEnumCodeNeeded(true);
        }

        /**
         * Builds the filter the plugin applies during enumeration from the checked boxes. A bound
         * that fails to parse, e.g. "1-" in a LogP field, shows an error dialog and leaves that
         * one filter out, and the run still starts with the remaining filters.
         */
        private CompositeMolFilter initRuntimeFilter() {

            CompositeMolFilter enumFilter = new CompositeMolFilter();
            if (filterValenceErrorsCheckBox.isSelected()) {
                enumFilter.addFilter(ValenceFilter.INSTANCE);
            }
            if (massFilterCheckBox.isSelected()) {
                try {
                    // Blank bounds are open: a blank minimum becomes 0 and a blank maximum
                    // Integer.MAX_VALUE.
                    int min = parseMinInt(minMassTextField);
                    int max = parseMaxInt(maxMassTextField);
                    enumFilter.addFilter(new MarkushMassFilter(min, max));
                } catch (NumberFormatException e) {
                    NbDialogHandler.showErrorMessageDialog(
                            "Cannot initialize mass filter with the given numbers.", "Number Format Error");
                    logger.log(Level.INFO, e.getMessage(), e);
                }
            }
            if (hDonorCheckBox.isSelected()) {
                try {
                    int min = parseMinInt(minHDonorTextField);
                    int max = parseMaxInt(maxHDonorTextField);
                    enumFilter.addFilter(new MarkushHBondDonorFilter(min, max));
                } catch (NumberFormatException e) {
                    NbDialogHandler.showErrorMessageDialog(
                            "Cannot initialize the H donor filter with the given numbers.", "Number Format Error");
                    logger.log(Level.INFO, e.getMessage(), e);
                }
            }
            if (hAcceptorCheckBox.isSelected()) {

                try {
                    int min = parseMinInt(minHAcceptorTextField);
                    int max = parseMaxInt(maxHAcceptorTextField);
                    enumFilter.addFilter(new MarkushHBondAcceptorFilter(min, max));
                } catch (NumberFormatException e) {
                    NbDialogHandler.showErrorMessageDialog(
                            "Cannot initialize the H acceptor filter with the given numbers.", "Number Format Error");
                    logger.log(Level.INFO, e.getMessage(), e);
                }
            }
            if (logPCheckBox.isSelected()) {

                try {
                    // Blank LogP bounds default to -4.0 and 10.0 and may be fractional or
                    // negative.
                    double min = parseLogPMin(minLogPTextField);
                    double max = parseLogPMax(maxLogPTextField);
                    enumFilter.addFilter(new MarkushLogPFilter(min, max));
                } catch (NumberFormatException e) {
                    NbDialogHandler.showErrorMessageDialog(
                            "Cannot initialize the LogP filter with the given numbers.", "Number Format Error");
                    logger.log(Level.INFO, e.getMessage(), e);
                }
            }

            return enumFilter;
        }

        /**
         * Blank or whitespace-only text gives the default; any other text must parse fully,
         * otherwise NumberFormatException reaches initRuntimeFilter.
         */
        private double parseLogPMin(JTextField textField) {
            String text = textField.getText();
            return StringUtils.isBlank(text) ? -4.0 : Double.parseDouble(text);
        }

        private double parseLogPMax(JTextField textField) {
            String text = textField.getText();
            return StringUtils.isBlank(text) ? 10.0 : Double.parseDouble(text);
        }
        
        private int parseMinInt(JTextField textField) {
            String text = textField.getText();
            return StringUtils.isBlank(text) ? 0 : Integer.parseInt(text);
        }

        /**
         * E.g. "" gives Integer.MAX_VALUE and "500" gives 500.
         */
        private int parseMaxInt(JTextField textField) {
            String text = textField.getText();
            return StringUtils.isBlank(text) ? Integer.MAX_VALUE : Integer.parseInt(text);
        }

        /**
         * Hands the Markush to the plugin and runs it; afterwards the plugin answers count and
         * hasMoreStructures queries. A PluginException is logged, shown and turned into ERROR, and
         * false ends doInBackground before any structure is read.
         */
        private boolean setMarkushStructure() {
            try {
                enumPlugin.setMolecule(markush);
                enumPlugin.run();
                return true;
            } catch (PluginException e) {
                Logger.getLogger(getClass().getName()).log(
                        Level.INFO, "Error during enumeration: " + e.getMessage(), e);
                NbDialogHandler.showErrorMessageDialog("The Markush structure cannot be enumerated:\n" + e.getMessage(),
                        "Enumeration Error");
                enumStatus = EnumerationStatus.ERROR;
                return false;
            }
        }

        private int checkStructureCount() {

            // Effective cap is the smallest of the three, e.g. Max 500 with a plugin count of 120
            // gives 120, and All with a plugin count of 50,000,000 gives 10,000,000.
            final int maxCount = Ints.min(specifiedMaxCount, enumPlugin.getLimitedStructureCount(), MAX_ENUMERATED_COUNT);

            // warning: too many compounds
            if (specifiedMaxCount > MAX_ENUMERATED_COUNT && enumPlugin.getLimitedStructureCount() > MAX_ENUMERATED_COUNT) {
                String message = String.format(
                        "The Markush structure is too complex for exhaustive enumeration.\nAt most %d structures "
                        + "will be enumerated.",
                        MAX_ENUMERATED_COUNT);
                NbDialogHandler.showWarningMessageDialog(message, "Enumeration Limit");
            }

            // error: not enough memory to store resulting structures
            long requiredMemMb = maxCount / 10_000 * MEMORY_REQUIREMENT_FOR_10K_MOLECULES_MB;
            // maxMemory is in bytes, so dividing twice by 1024 gives whole megabytes for the
            // comparison and the message.
            long maxMemMb = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            if (requiredMemMb > maxMemMb) {
                NbDialogHandler.showErrorMessageDialog(String.format(
                        "The current maximum heap memory (%d MB) is not enough to enumerate %d structures.\n"
                        + "You should increase the maximum memory to (at least) %d MB to perform this enumeration. "
                        + "You can specify\nthe max. memory for the application by setting the \"-Xmx\" option "
                        + "in the etc/*.conf file in the install directory.", maxMemMb, maxCount, requiredMemMb),
                        "Not Enough Memory");
                enumStatus = EnumerationStatus.ERROR;
                // MIN_VALUE is negative, which doInBackground reads as a stop signal.
                return Integer.MIN_VALUE;
            }

            return maxCount;
        }

        /**
         * Builds the checks doInBackground applies to each delivered structure; new filter
         * instances are created for every run, so nothing carries over from a previous run.
         */
        private MolFilter initPostFilter() {

            CompositeMolFilter filter = new CompositeMolFilter();
            if (filterDuplicatesCheckBox.isSelected()) {
                filter.addFilter(new DuplicateFilter());
            }
            if (filterInfeasibleRingsCheckBox.isSelected()) {
                filter.addFilter(new InfeasibleRingFilter());
            }
            return filter;
        }

        /**
         * Adds one Molecule column per R-group occurrence, ordered by rgroupHandler, and named by
         * the same toString used for the property keys in addRgroupProperties.
         */
        private void initRgroupColumns() {

            List<EnumerationTracker.RgroupOccurrence> occurrences = tracker.getRgroupOccurrences();
            rgroupHandler.sort(occurrences);

            occurrences.forEach(occurrence
                    -> resultsTableModel.addColumn(rgroupHandler.toString(occurrence), ColumnType.MOLECULE));
        }

        private void postprocessResult(Molecule mol) {
            
            // add R-group occurrence properties (in the reduced enumeration code) 
            addRgroupProperties(mol, tracker);
            // Clears the molecule's cached information after its properties have been changed and
            // before the set sequence numbers are shifted.
            mol.clearCachedInfo(0);

            // shift setSequence numbering to start with 1
            MoleculeUtils.shiftSetSeq(mol);
        }

        private void addRgroupProperties(Molecule mol, EnumerationTracker tracker) {
            
            // The map is read before clearEnumCode, since it is obtained from the same molecule.
            Map<EnumerationTracker.RgroupOccurrence, Molecule> map = tracker.getRgroupMap(mol);
            tracker.clearEnumCode(mol);
            // Each key is built with rgroupHandler.toString, so it matches a column name created
            // in initRgroupColumns.
            map.forEach((occurrence, frag)
                    -> mol.properties().setObject(rgroupHandler.toString(occurrence), frag));
        }

    }

    /**
     * Maps R-group and R-group occurrence entries to names and ranks.
     */
    private static class RgroupOccurrenceHandler {

        /**
         * Display name per R-group id, made distinct by appending apostrophes to repeated names.
         */
        final Map<Integer, String> rgroupDisplayName = new HashMap<>();
        /**
         * Position of each R-group id in the model's display order; sort uses it to order
         * occurrences of different R-groups.
         */
        final Map<Integer, Integer> rgroupRank = new HashMap<>();

        RgroupOccurrenceHandler(GuiFragmentModel fragModel) {

            int rank = 0;
            Set<String> displayNames = new HashSet<>();
            // Ranks follow the order in which collectDisplaySortedRgroupIds returns the ids,
            // starting at 0.
            for (int rgId : fragModel.collectDisplaySortedRgroupIds()) {
                String displayName = fragModel.getDisplayName(rgId);

                // if name already used, add suffixes
                while (displayNames.contains(displayName)) {
                    // E.g. three R-groups all displayed as "R1" become "R1", "R1'" and "R1''".
                    displayName = displayName + "'";
                }
                rgroupDisplayName.put(rgId, displayName);
                displayNames.add(displayName);

                rgroupRank.put(rgId, rank);
                rank++;
            }
        }

        void sort(List<RgroupOccurrence> occurrences) {
            // Occurrences of the same R-group are ordered by index; those of different R-groups by
            // rank. E.g. with ranks R2=0 and R1=1, the order is R2 index 1, R2 index 2, then R1
            // index 1.
            Collections.sort(occurrences, (o1, o2) -> {
                int rgId1 = o1.getRgroupId();
                int rgId2 = o2.getRgroupId();
                return rgId1 == rgId2 ? o1.getIndex() - o2.getIndex()
                        : rgroupRank.get(rgId1) - rgroupRank.get(rgId2);
            });
        }

        String toString(RgroupOccurrence o) {
            String rgroupName = rgroupDisplayName.get(o.getRgroupId());
            // When the occurrence's own text contains "(", the index is appended, e.g. "R1 (2)";
            // otherwise the bare display name is used.
            return o.toString().contains("(") ? String.format("%s (%s)", rgroupName, o.getIndex()) : rgroupName;
        }

    }

}
