/*
 * Hosts a Markush fragment model in a NetBeans window. A tree view sits beside a
 * scaffold-and-fragments editor, with an optional tabbed bottom panel below, and a toolbar that
 * drives zoom, expansion, display toggles, fragment filtering, enumeration and export. The
 * constructor builds the Swing layout first, then the model-backed views, then places them in
 * panels and binds the zoom keys; every view shares the one fragment model taken from the data
 * object. Bottom panel visibility and height live in module preferences shared by all open
 * instances: the activated window writes them through its persister listeners, and the other
 * windows read them back through preference-change listeners. Save state follows the data object's
 * modified flag by adding or removing its Savable in this component's content, and closing asks
 * whether to save.
 */
package com.beldetia.markushsuite.view;

import com.beldetia.icons.Icons;
import com.beldetia.markush.editor.model.FragmentModelChecker;
import com.beldetia.markush.editor.model.FragmentModelUndoManager;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.view.MarkushTree;
import com.beldetia.markush.editor.view.MultiLineEditor;
import com.beldetia.markush.editor.view.MultiLineEditor.FragmentFilter;
import com.beldetia.markush.editor.view.NestingViewPanel;
import com.beldetia.markush.editor.view.PreviewPanel;
import com.beldetia.markush.editor.view.RgroupSearchBox;
import com.beldetia.markush.editor.view.ScaffoldViewPanel;
import com.beldetia.markush.gui.util.DialogHandler;
import com.beldetia.markush.view.ZoomableScrollPane;
import com.beldetia.markush.view.ZoomableScrollPane.Zoom;
import com.beldetia.markushsuite.Product;
import com.beldetia.markushsuite.document.view.DocumentViewer;
import com.beldetia.markushsuite.model.MarkushDataObject;
import com.beldetia.markushsuite.service.ProductInformationService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.netbeans.api.actions.Savable;
import org.openide.awt.UndoRedo;
import org.openide.cookies.SaveCookie;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;

/**
 * Abstract because each subclass decides how its enumeration window is created; the rest of the
 * editor behaviour, including viewer registration for DocumentViewerRegisterSupport, is defined
 * here.
 */
public abstract class MarkushTopComponent 
                      extends EditorTopComponent 
                      implements DocumentViewerRegisterSupport {

    private static final Logger logger = Logger.getLogger(MarkushTopComponent.class.getName());
    
    /**
     * One preferences node for the module, shared by every instance, so a value written by one
     * window reaches the change listeners of all of them.
     */
    private static final Preferences preferences = NbPreferences.forModule(MarkushTopComponent.class);
    /**
     * Key for a boolean; when nothing is stored, isBottomPanelVisibleByDefault supplies the value.
     */
    public  static final String MARKUSH_EDITOR_BOTTOM_PANEL_VISIBILITY = "markush.editor.bottom.panel.visibility";
    /**
     * Key for the bottom panel height in pixels. It is stored as the component height minus the
     * toolbar height minus the divider location, not as the raw divider location, so it survives
     * window resizes.
     */
    public  static final String MARKUSH_EDITOR_DIVIDER_PROPERTY = "markush.editor.divider.location";
    /**
     * Used when no height is stored: with an 800 pixel component and the 37 pixel toolbar, the
     * divider goes to 800 - 37 - 180 = 583.
     */
    public  static final int MARKUSH_EDITOR_DIVIDER_DEFAULT = 180;
    /**
     * A click on the fragment filter button within this many milliseconds of its menu being
     * cancelled is ignored.
     */
    private static final int POPUP_MENU_SHOW_DELAY_MILLIS = 250;
    
    /**
     * Each zoom step multiplies or divides the tree node width by this, so a width of 100 becomes
     * 120 on zoom in and about 83.3 on zoom out.
     */
    private static final double ZOOM_FACTOR = 1.2d;

    /**
     * The single model shared by the tree, editor, scaffold, nesting and preview panels, search
     * box, checker and undo manager.
     */
    private final GuiFragmentModel fragModel;
    
    /**
     * Listeners are kept in fields because every method reference creates a new object, and
     * removing a listener needs the same instance that was added.
     */
    private final PropertyChangeListener dataObjectListener      = this::dataObjectListener;
    private final ItemListener           bottomPanelVisibilityPersister = this::persistBottomPanelVisibility;
    private final PropertyChangeListener dividerPersister        = this::persistDividerLocation;
    /**
     * The two adjusters react to preference writes made by other windows.
     */
    private final PreferenceChangeListener bottomPanelVisibilityAdjuster = this::adjustBottomPanelVisibility;
    private final PreferenceChangeListener dividerAdjuster       = this::adjustDividerLocation;

    /**
     * Returned by getUndoRedo.
     */
    private final UndoRedo undoManager;
    private final MarkushTree markushTree;
    private final MultiLineEditor multiLineEditor;
    private final ScaffoldViewPanel scaffoldViewPane;
    private final NestingViewPanel nestingViewPanel;
    private final PreviewPanel previewPanel;
    
    /**
     * Time of the last cancel of the fragment filter menu; starting at zero means the first click
     * always opens the menu.
     */
    private long showOrHideFragmentsMenuCancelTimeMillis = 0;
    /**
     * Maps each registered viewer to the focus listener put on the tree for it, so
     * unregisterViewer removes exactly that listener.
     */
    private final Map<DocumentViewer, FocusListener> viewerFocusListeners = new HashMap<>();
    
    /**
     * The data object is set before the layout is built, and the views are created only after
     * initComponents, because configureCustomComponents places them into panels made there. The
     * preference listeners are added last and removed in componentClosed; otherwise the static
     * preferences node would keep a reference to this window.
     */
    public MarkushTopComponent(MarkushDataObject dataObject) {
        super(dataObject);
        fragModel = dataObject.getFragmentModel();
        setName(Bundle.CTL_MarkushTopComponent());
        setDataObject(dataObject); 
        initComponents();
        
        undoManager = new UndoManager(fragModel);
        
        markushTree    = new MarkushTree(fragModel);
        multiLineEditor = new MultiLineEditor(fragModel);
        previewPanel = new PreviewPanel(fragModel);
        scaffoldViewPane = new ScaffoldViewPanel(fragModel, true);
        nestingViewPanel = new NestingViewPanel(fragModel);
        configureCustomComponents();
        initZoom();
        
        preferences.addPreferenceChangeListener(bottomPanelVisibilityAdjuster);
        preferences.addPreferenceChangeListener(dividerAdjuster);
    }

    /**
     * Called by the enumerate button only when no open enumeration window already shows this data
     * object.
     */
    protected abstract EnumerationTopComponent createEnumerationTopComponent();

    /**
     * Adapts the toolbar and tabs to the product reported by the lookup, attaches the model views
     * to their panels, and wires zoom and filter updates.
     */
    private void configureCustomComponents() {
        ProductInformationService productInformationService = Lookup.getDefault().lookup(ProductInformationService.class);
        Product product = productInformationService.getProduct();
        // For this product the first tab and the export button are removed. For any other product
        // the fragment visibility button is hidden instead, export stays only for editable models,
        // and the bottom panel button gets a validation icon and tooltip.
        if (product == Product.MARKUSH_EDITOR) {
            removeExemplifiedStructuresTab();
            hideExportButton();
        } else {
            hideFragmentVisiblityButton();
            if (!fragModel.isEditable()) {
                hideExportButton();
            }
            bottomPanelDisplayButton.setToolTipText("Toggle displaying validation and inspection views");
            bottomPanelDisplayButton.setIcon(Icons.getIcon("markush/validation_view24.png"));
        }
        // The checker is created only for editable models.
        if (fragModel.isEditable()) {
            FragmentModelChecker.create(fragModel);
        }
        
        nestingViewTab.add(nestingViewPanel, BorderLayout.CENTER);
        previewTab.add(previewPanel, BorderLayout.CENTER);
        // The bottom panel starts detached with the divider at the very bottom; bottomPanelDisplay
        // adds it back when its toggle is selected.
        exampleSplitter.remove(bottomPanel);
        exampleSplitter.setDividerLocation(1D);
        RgroupSearchBox searchBox = new RgroupSearchBox(fragModel);

        searchBoxPanel.add(searchBox, BorderLayout.CENTER);
        ZoomableScrollPane treeScrollPane = new ZoomableScrollPane(markushTree);
        treeScrollPane.setBorder(null);
        treePanel.add(treeScrollPane, BorderLayout.CENTER);
        scaffoldPanel.add(scaffoldViewPane, BorderLayout.CENTER);
        fragmentsPanel.add(multiLineEditor, BorderLayout.CENTER);
        // Syncs the toggle, which initComponents preselected, with the tree's actual display
        // setting.
        molDisplayButton.setSelected(markushTree.isDisplayStructures());
        
        // Zoom requests from the editor or the tree's scroll pane both go through zoomChanged, so
        // the two views always resize together.
        multiLineEditor.setZoomHandler(this::zoomChanged);
        treeScrollPane.setZoomHandler(this::zoomChanged);

        // Keeps the filter button's look in step whenever the editor's filter changes, including
        // changes made from the popup menu items.
        multiLineEditor.addPropertyChangeListener(e -> {
            if ("fragmentFilter".equals(e.getPropertyName())) {
                updateShowOrHideFragmentsButtonState();
            }
        });
        // Called once so the toggle matches the filter the editor starts with.
        updateShowOrHideFragmentsButtonState();
    }

    /**
     * Index 0 is exemplifiedStructuresTab because initComponents adds it first. The field is
     * cleared so subclasses, which see it as protected, can tell the tab is gone.
     */
    private void removeExemplifiedStructuresTab() {
        tabbedPane.remove(0);
        exemplifiedStructuresTab = null;
    }

    private void hideFragmentVisiblityButton() {
        separator3.setVisible(false);
        showOrHideFragmentsButton.setVisible(false);
    }

    private void hideExportButton() {
        separator6.setVisible(false);
        exportButton.setVisible(false);
    }

    private void initZoom() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Ctrl with the numeric keypad plus or minus work
        // while any child view has focus.
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK, false), "zoomIn");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK, false), "zoomOut");

        getActionMap().put("zoomIn", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomChanged(Zoom.IN);
            }
        });
        getActionMap().put("zoomOut", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomChanged(Zoom.OUT);
            }
        });
    }

    /**
     * Scales the tree node width by ZOOM_FACTOR; resizeComponents then passes the same change on
     * to the fragment editor.
     */
    private void zoomChanged(Zoom zoom) {
        if (zoom == Zoom.IN) {
            resizeComponents(markushTree.getNodeWidth() * ZOOM_FACTOR);
        } else {
            resizeComponents(markushTree.getNodeWidth() / ZOOM_FACTOR);
        }
    }

    /**
     * Moves the property listener from the old data object to the new one, and drops any Savable
     * from the content so it does not point to the previous document.
     */
    public void setDataObject(MarkushDataObject dataObj) {
        if (getDataObject() != null) {
            getDataObject().removePropertyChangeListener(dataObjectListener);
        }
        removeContent(Savable.class);
        
        super.setDataObject(dataObj);
        
        getDataObject().addPropertyChangeListener(dataObjectListener);
        updateDisplayName();
    }
    
    /**
     * Mirrors the modified flag into this window's content: a Savable is added when the document
     * becomes modified and removed when the flag clears, so save actions that look in this context
     * find it only while there are unsaved changes. The new value is unboxed, so the event must
     * carry a Boolean. Changes to files or name only refresh the title.
     */
    private void dataObjectListener(PropertyChangeEvent e) {
        if ("modified".equals(e.getPropertyName())) {
            logger.log(Level.FINE, "Modified property changed.");
            boolean value = (boolean)e.getNewValue();
            if (value) {
                logger.log(Level.FINE, "Add savable to the context.");
                addContent(getDataObject().getLookup().lookup(Savable.class));
            } else {
                logger.log(Level.FINE, "Remove savable from the context.");
                removeContent(Savable.class);
            }
            updateDisplayName();
        }
        if ("files".equals(e.getPropertyName())
                || "name".equals(e.getPropertyName())) {
            updateDisplayName();
        }
    }
    
    /**
     * Runs later on the event thread and reads the data object at that moment, so it uses
     * whichever object is current then; a null data object leaves the title unchanged.
     */
    private void updateDisplayName() {
        logger.log(Level.FINE, "Update displayName invoked.");
        SwingUtilities.invokeLater(() -> {
            MarkushDataObject dataObj = getDataObject();
            if (dataObj != null) {
                setHtmlDisplayName(dataObj.getHtmlDisplayName());
                logger.log(Level.FINE, "Display name updated");
            }
        });
    }

    /**
     * Fallback used when no visibility is stored in the preferences; true only for the one product
     * checked here.
     */
    public static boolean isBottomPanelVisibleByDefault() {
        ProductInformationService productInformationService = Lookup.getDefault().lookup(ProductInformationService.class);
        Product product = productInformationService.getProduct();
        return product == Product.CHEMCURATOR;
    }
    
    /**
     * The toggle's selection is the visible state, because its item listener attaches or detaches
     * the panel.
     */
    public boolean isBottomPanelVisible() {
        return bottomPanelDisplayButton.isSelected();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout: the vertical exampleSplitter holds mainSplitter on top and the tabbed bottom
        // panel below. mainSplitter has the tree on the left and scaffold above fragments on the
        // right. The toolbar runs along the north edge.
        exampleSplitter = new JSplitPane();
        mainSplitter = new JSplitPane();
        treePanel = new JPanel();
        multilinePanel = new JPanel();
        multilineSplitter = new JSplitPane();
        scaffoldPanel = new JPanel();
        fragmentsPanel = new JPanel();
        bottomPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        exemplifiedStructuresTab = new JPanel();
        nestingViewTab = new JPanel();
        previewTab = new JPanel();
        toolBar = new JToolBar();
        zoomInButton = new JButton();
        zoomOutButton = new JButton();
        separator1 = new Separator();
        expandButton = new JButton();
        collapseButton = new JButton();
        separator2 = new Separator();
        molDisplayButton = new JToggleButton();
        filler1 = new Box.Filler(new Dimension(2, 0), new Dimension(2, 0), new Dimension(1, 32767));
        scaffoldButton = new JToggleButton();
        bottomPanelDisplayButton = new JToggleButton();
        separator3 = new Separator();
        showOrHideFragmentsButton = new JToggleButton();
        separator4 = new Separator();
        searchBoxPanel = new JPanel();
        separator5 = new Separator();
        enumerateButton = new JButton();
        separator6 = new Separator();
        exportButton = new JButton();

        setLayout(new BorderLayout());

        exampleSplitter.setBorder(null);
        exampleSplitter.setDividerSize(4);
        exampleSplitter.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the top part, so the bottom panel keeps
        // its pixel height when the window grows.
        exampleSplitter.setResizeWeight(1.0);

        mainSplitter.setBorder(null);
        mainSplitter.setDividerSize(4);
        // Extra width is split evenly between tree and editors; setBounds also uses this 0.5 as
        // the first divider proportion.
        mainSplitter.setResizeWeight(0.5);

        treePanel.setLayout(new BorderLayout());
        mainSplitter.setLeftComponent(treePanel);

        multilinePanel.setLayout(new BorderLayout());

        multilineSplitter.setBorder(null);
        // Initial height of the scaffold area; scaffoldDisplay uses 250 when the scaffold is shown
        // again.
        multilineSplitter.setDividerLocation(220);
        multilineSplitter.setDividerSize(4);
        multilineSplitter.setOrientation(JSplitPane.VERTICAL_SPLIT);

        scaffoldPanel.setAutoscrolls(true);
        scaffoldPanel.setLayout(new BorderLayout());
        multilineSplitter.setLeftComponent(scaffoldPanel);

        fragmentsPanel.setLayout(new BorderLayout());
        multilineSplitter.setRightComponent(fragmentsPanel);

        multilinePanel.add(multilineSplitter, BorderLayout.CENTER);

        mainSplitter.setRightComponent(multilinePanel);
        multilinePanel.getAccessibleContext().setAccessibleName(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.multilinePanel.AccessibleContext.accessibleName")); // NOI18N

        exampleSplitter.setLeftComponent(mainSplitter);

        bottomPanel.setLayout(new BorderLayout());

        exemplifiedStructuresTab.setLayout(new BorderLayout());
        // Tab order matters: removeExemplifiedStructuresTab removes index 0 and expects this tab
        // there.
        tabbedPane.addTab(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.exemplifiedStructuresTab.TabConstraints.tabTitle"), new ImageIcon(getClass().getResource("/com/beldetia/markushsuite/icons/compounds.png")), exemplifiedStructuresTab); // NOI18N

        nestingViewTab.setLayout(new BorderLayout());
        tabbedPane.addTab(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.nestingViewTab.TabConstraints.tabTitle"), new ImageIcon(getClass().getResource("/com/beldetia/icons/markush/markush_inspect16.png")), nestingViewTab); // NOI18N

        previewTab.setLayout(new BorderLayout());
        tabbedPane.addTab(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.previewTab.TabConstraints.tabTitle"), new ImageIcon(getClass().getResource("/com/beldetia/icons/markush/markush_preview16.png")), previewTab); // NOI18N

        bottomPanel.add(tabbedPane, BorderLayout.CENTER);

        exampleSplitter.setRightComponent(bottomPanel);

        add(exampleSplitter, BorderLayout.CENTER);

        toolBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(128, 128, 128)), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        // This preferred height of 37 is what the divider arithmetic subtracts for the toolbar.
        toolBar.setPreferredSize(new Dimension(300, 37));

        zoomInButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_in24.png"))); // NOI18N
        zoomInButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.zoomInButton.toolTipText")); // NOI18N
        zoomInButton.setFocusable(false);
        zoomInButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zoomInButton.setMaximumSize(new Dimension(32, 32));
        zoomInButton.setMinimumSize(new Dimension(32, 32));
        zoomInButton.setPreferredSize(new Dimension(32, 32));
        zoomInButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        zoomInButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                zoomInButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomInButton);

        zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/view/zoom_out24.png"))); // NOI18N
        zoomOutButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.zoomOutButton.toolTipText")); // NOI18N
        zoomOutButton.setFocusable(false);
        zoomOutButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zoomOutButton.setMaximumSize(new Dimension(32, 32));
        zoomOutButton.setMinimumSize(new Dimension(32, 32));
        zoomOutButton.setPreferredSize(new Dimension(32, 32));
        zoomOutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        zoomOutButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                zoomOutButtonActionPerformed(evt);
            }
        });
        toolBar.add(zoomOutButton);

        separator1.setMaximumSize(new Dimension(10, 32767));
        separator1.setPreferredSize(new Dimension(10, 0));
        toolBar.add(separator1);

        expandButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/expandall24.png"))); // NOI18N
        expandButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.expandButton.toolTipText")); // NOI18N
        expandButton.setFocusable(false);
        expandButton.setHorizontalTextPosition(SwingConstants.CENTER);
        expandButton.setMaximumSize(new Dimension(32, 32));
        expandButton.setMinimumSize(new Dimension(32, 32));
        expandButton.setPreferredSize(new Dimension(32, 32));
        expandButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        expandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                expandAllNodes(evt);
            }
        });
        toolBar.add(expandButton);

        collapseButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/collapseall24.png"))); // NOI18N
        collapseButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.collapseButton.toolTipText")); // NOI18N
        collapseButton.setFocusable(false);
        collapseButton.setHorizontalTextPosition(SwingConstants.CENTER);
        collapseButton.setMaximumSize(new Dimension(32, 32));
        collapseButton.setMinimumSize(new Dimension(32, 32));
        collapseButton.setPreferredSize(new Dimension(32, 32));
        collapseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        collapseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                collapseAllNodes(evt);
            }
        });
        toolBar.add(collapseButton);

        separator2.setMaximumSize(new Dimension(10, 32767));
        separator2.setPreferredSize(new Dimension(10, 0));
        toolBar.add(separator2);

        molDisplayButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/markush/markush_tree_node24.png"))); // NOI18N
        // Starts selected; configureCustomComponents then sets it from the tree's state.
        molDisplayButton.setSelected(true);
        molDisplayButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.molDisplayButton.toolTipText")); // NOI18N
        molDisplayButton.setFocusable(false);
        molDisplayButton.setHorizontalTextPosition(SwingConstants.CENTER);
        molDisplayButton.setMaximumSize(new Dimension(32, 32));
        molDisplayButton.setMinimumSize(new Dimension(32, 32));
        molDisplayButton.setPreferredSize(new Dimension(32, 32));
        molDisplayButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        molDisplayButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                molDisplay(evt);
            }
        });
        toolBar.add(molDisplayButton);
        toolBar.add(filler1);

        scaffoldButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/markush/markush_show_scaffold24.png"))); // NOI18N
        scaffoldButton.setSelected(true);
        scaffoldButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.scaffoldButton.toolTipText")); // NOI18N
        scaffoldButton.setFocusable(false);
        scaffoldButton.setHorizontalTextPosition(SwingConstants.CENTER);
        scaffoldButton.setMaximumSize(new Dimension(32, 32));
        scaffoldButton.setMinimumSize(new Dimension(32, 32));
        scaffoldButton.setPreferredSize(new Dimension(32, 32));
        scaffoldButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        scaffoldButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                scaffoldDisplay(evt);
            }
        });
        toolBar.add(scaffoldButton);

        bottomPanelDisplayButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/markush/markush_inspect24.png"))); // NOI18N
        bottomPanelDisplayButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.bottomPanelDisplayButton.toolTipText")); // NOI18N
        bottomPanelDisplayButton.setFocusable(false);
        bottomPanelDisplayButton.setHorizontalTextPosition(SwingConstants.CENTER);
        bottomPanelDisplayButton.setMaximumSize(new Dimension(32, 32));
        bottomPanelDisplayButton.setMinimumSize(new Dimension(32, 32));
        bottomPanelDisplayButton.setPreferredSize(new Dimension(32, 32));
        bottomPanelDisplayButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // An item listener, unlike an action listener, also fires on setSelected, so
        // applyBottomPanelVisibility shows or hides the panel just by changing the selection.
        bottomPanelDisplayButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                bottomPanelDisplay(evt);
            }
        });
        toolBar.add(bottomPanelDisplayButton);
        bottomPanelDisplayButton.getAccessibleContext().setAccessibleDescription(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.bottomPanelDisplayButton.AccessibleContext.accessibleDescription")); // NOI18N

        toolBar.add(separator3);

        showOrHideFragmentsButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/markushsuite/icons/hide24.png"))); // NOI18N
        showOrHideFragmentsButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.showOrHideFragmentsButton.toolTipText")); // NOI18N
        showOrHideFragmentsButton.setFocusable(false);
        showOrHideFragmentsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        showOrHideFragmentsButton.setMaximumSize(new Dimension(32, 32));
        showOrHideFragmentsButton.setMinimumSize(new Dimension(32, 32));
        showOrHideFragmentsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // On every model change this forces the selection back to match the fragment filter, so a
        // click cannot leave the toggle out of step. Setting the same state again fires no further
        // change.
        showOrHideFragmentsButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                showOrHideFragmentsButtonStateChanged(evt);
            }
        });
        // The click itself only opens the filter menu.
        showOrHideFragmentsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showOrHideFragmentsButtonActionPerformed(evt);
            }
        });
        toolBar.add(showOrHideFragmentsButton);

        separator4.setMaximumSize(new Dimension(10, 32767));
        separator4.setPreferredSize(new Dimension(10, 0));
        toolBar.add(separator4);

        // Fixed-size slot for the search box added in configureCustomComponents.
        searchBoxPanel.setMaximumSize(new Dimension(100, 22));
        searchBoxPanel.setPreferredSize(new Dimension(100, 22));
        searchBoxPanel.setLayout(new BorderLayout());
        toolBar.add(searchBoxPanel);

        separator5.setMaximumSize(new Dimension(10, 32767));
        separator5.setPreferredSize(new Dimension(10, 0));
        toolBar.add(separator5);

        enumerateButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/markushsuite/icons/markush_enum24.png"))); // NOI18N
        enumerateButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.enumerateButton.toolTipText")); // NOI18N
        enumerateButton.setFocusable(false);
        enumerateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        enumerateButton.setMaximumSize(new Dimension(32, 32));
        enumerateButton.setMinimumSize(new Dimension(32, 32));
        enumerateButton.setPreferredSize(new Dimension(32, 32));
        enumerateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        enumerateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enumerateButtonActionPerformed(evt);
            }
        });
        toolBar.add(enumerateButton);
        toolBar.add(separator6);

        exportButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/saveas24.png"))); // NOI18N
        exportButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, "MarkushTopComponent.exportButton.toolTipText")); // NOI18N
        exportButton.setHorizontalTextPosition(SwingConstants.CENTER);
        exportButton.setMaximumSize(new Dimension(32, 32));
        exportButton.setMinimumSize(new Dimension(32, 32));
        exportButton.setPreferredSize(new Dimension(32, 32));
        exportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });
        toolBar.add(exportButton);

        add(toolBar, BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    private void expandAllNodes(ActionEvent evt) {//GEN-FIRST:event_expandAllNodes
        markushTree.expandAllNodes();
    }//GEN-LAST:event_expandAllNodes

    private void collapseAllNodes(ActionEvent evt) {//GEN-FIRST:event_collapseAllNodes
        markushTree.collapseAllNodes();
    }//GEN-LAST:event_collapseAllNodes

    /**
     * Showing puts the scaffold back above the fragments at 250 pixels. Hiding moves the divider
     * to the top before removing the panel, which leaves the whole area to the fragment editor.
     */
    private void scaffoldDisplay(ActionEvent evt) {//GEN-FIRST:event_scaffoldDisplay
        if (scaffoldButton.isSelected()) {
            multilineSplitter.setLeftComponent(scaffoldPanel);
            multilineSplitter.setDividerLocation(250);                    
        } else {
            multilineSplitter.setDividerLocation(0);
            multilineSplitter.remove(scaffoldPanel);
        }
    }//GEN-LAST:event_scaffoldDisplay

    private void molDisplay(ActionEvent evt) {//GEN-FIRST:event_molDisplay
        // toggle whether the tree nodes display structures
        markushTree.setDisplayStructures(!markushTree.isDisplayStructures());
    }//GEN-LAST:event_molDisplay

    /**
     * Reuses an open enumeration window for the same data object. Otherwise it creates one, copies
     * this window's color and opens it in the tab just after this one. In both cases that window
     * is then activated.
     */
    private void enumerateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_enumerateButtonActionPerformed
        EnumerationTopComponent enumTopComponent = findCorrespondingEnumerationTopComponent();
        
        if (enumTopComponent == null) {
            enumTopComponent = createEnumerationTopComponent();
            enumTopComponent.setColor(getColor());
            enumTopComponent.openAtTabPosition(getTabPosition() + 1);
        }
        
        enumTopComponent.requestActive();
    }//GEN-LAST:event_enumerateButtonActionPerformed

    private void zoomInButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zoomInButtonActionPerformed
        zoomChanged(Zoom.IN);
    }//GEN-LAST:event_zoomInButtonActionPerformed

    private void zoomOutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zoomOutButtonActionPerformed
        zoomChanged(Zoom.OUT);
    }//GEN-LAST:event_zoomOutButtonActionPerformed

    /**
     * Passes this window as the parent for any dialog.
     */
    private void exportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exportButtonActionPerformed
        getDataObject().exportToFile(this);
    }//GEN-LAST:event_exportButtonActionPerformed

    /**
     * Clicking the button while the menu is open cancels the menu before this action runs; the
     * time check then stops that same click from reopening it, so the click just closes the menu.
     * The tooltip is cleared while the menu is up and restored on cancel, and the items are the
     * filter options bound to the editor.
     */
    private void showOrHideFragmentsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showOrHideFragmentsButtonActionPerformed
        if (System.currentTimeMillis() - showOrHideFragmentsMenuCancelTimeMillis <= POPUP_MENU_SHOW_DELAY_MILLIS) {
            return;
        }
        showOrHideFragmentsButton.setToolTipText(null);
        JPopupMenu menu = new JPopupMenu();
        MultiLineEditor.FragmentFilter.createButtons(multiLineEditor, JRadioButtonMenuItem::new)
            .forEach(menu::add);
        menu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                showOrHideFragmentsMenuCancelTimeMillis = System.currentTimeMillis();
                showOrHideFragmentsButton.setToolTipText(NbBundle.getMessage(MarkushTopComponent.class, 
                "MarkushTopComponent.showOrHideFragmentsButton.toolTipText"));
            }
        });
        // Opens the menu just below the button.
        menu.show(showOrHideFragmentsButton, 0, showOrHideFragmentsButton.getHeight());
    }//GEN-LAST:event_showOrHideFragmentsButtonActionPerformed

    private void showOrHideFragmentsButtonStateChanged(ChangeEvent evt) {//GEN-FIRST:event_showOrHideFragmentsButtonStateChanged
        updateShowOrHideFragmentsButtonState();
    }//GEN-LAST:event_showOrHideFragmentsButtonStateChanged

    /**
     * Attaches or detaches the bottom panel, then reapplies the stored height for the current
     * component height.
     */
    private void bottomPanelDisplay(ItemEvent evt) {//GEN-FIRST:event_bottomPanelDisplay
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            exampleSplitter.setBottomComponent(bottomPanel);
        } else {
            exampleSplitter.remove(bottomPanel);
        }
        applyDividerLocation(getHeight());
    }//GEN-LAST:event_bottomPanelDisplay
    
    /**
     * Selected means some filter other than SHOW_ALL is active.
     */
    private void updateShowOrHideFragmentsButtonState() {
        showOrHideFragmentsButton.setSelected(multiLineEditor.getFragmentFilter() != FragmentFilter.SHOW_ALL);
    }
    
    /**
     * The editor is adjusted only when the tree accepts the new width, by the width change cast to
     * int, which truncates toward zero. Zooming out from 100 to about 83.3 gives -16, and zooming
     * back in gives +16.
     */
    private void resizeComponents(double newSize) {
        double oldSize = markushTree.getNodeWidth();
        boolean accepted = markushTree.setNodeWidth(newSize);
        if (accepted) {
            int diff = (int)(newSize - oldSize);
            multiLineEditor.setNodeSize(multiLineEditor.getNodeSize() + diff);
        }
    }

    /**
     * Scans every opened window in the registry and matches on identity of the data object;
     * returns null when none matches.
     */
    private EnumerationTopComponent findCorrespondingEnumerationTopComponent() {
        EnumerationTopComponent enumTopComponent;
        Collection<TopComponent> openedTopComponents = TopComponent.getRegistry().getOpened();
        for (TopComponent tc: openedTopComponents) {
            if (tc instanceof EnumerationTopComponent) {
                enumTopComponent = (EnumerationTopComponent)tc;
                if (enumTopComponent.getDataObject() == getDataObject()) {
                    return enumTopComponent;
                }
            }
        }
        return null;
    }
    
    /**
     * Attached only while this window is activated, so only the active window writes the shared
     * value.
     */
    private void persistBottomPanelVisibility(ItemEvent evt) {
        preferences.putBoolean(MARKUSH_EDITOR_BOTTOM_PANEL_VISIBILITY, isBottomPanelVisible());
    }
    
    /**
     * Stores the distance from the bottom, not the divider location: with height 800, toolbar 37
     * and the divider at 583, it stores 180. Nothing is stored while the panel is hidden, so the
     * divider parked at the bottom does not overwrite the saved height.
     */
    private void persistDividerLocation(PropertyChangeEvent evt) {
        if (isBottomPanelVisible()) {
            int size = getHeight() - toolBar.getPreferredSize().height - (Integer)evt.getNewValue();
            preferences.putInt(MARKUSH_EDITOR_DIVIDER_PROPERTY, size);
        }
    }
    
    /**
     * Applies a change written by another window; the activated window skips it because that
     * window wrote the value itself.
     */
    private void adjustBottomPanelVisibility(PreferenceChangeEvent evt) {
        if (evt.getKey().equals(MARKUSH_EDITOR_BOTTOM_PANEL_VISIBILITY) &&
                TopComponent.getRegistry().getActivated() != this) {
            applyBottomPanelVisibility();
        }
    }
    
    /**
     * Same as adjustBottomPanelVisibility, but for the stored height.
     */
    private void adjustDividerLocation(PreferenceChangeEvent evt) {
        if (evt.getKey().equals(MARKUSH_EDITOR_DIVIDER_PROPERTY) &&
                TopComponent.getRegistry().getActivated() != this) {
            applyDividerLocation(getHeight());
        }
    }

    /**
     * A zero width or height marks the first real sizing. On that pass the main divider is set to
     * the 0.5 proportion and the stored bottom panel state is applied, using the height argument
     * because getHeight still returns the old size.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        if (getWidth() == 0 || getHeight() == 0) {
            mainSplitter.setDividerLocation(mainSplitter.getResizeWeight());
            applyBottomPanelVisibility();
            applyDividerLocation(height);
        }
        super.setBounds(x, y, width, height);
    }
    
    /**
     * Acts only while showing; changing the toggle then attaches or detaches the panel through its
     * item listener.
     */
    private void applyBottomPanelVisibility() {
        boolean isVisible = preferences.getBoolean(
                MARKUSH_EDITOR_BOTTOM_PANEL_VISIBILITY,
                isBottomPanelVisibleByDefault());
        if (isShowing()) {
            bottomPanelDisplayButton.setSelected(isVisible);
        }
    }

    /**
     * Reverses persistDividerLocation: with componentHeight 800 and 180 stored, the divider goes
     * to 800 - 37 - 180 = 583. When the panel is hidden the divider moves to the very bottom
     * instead, and nothing happens while the component is not showing.
     */
    private void applyDividerLocation(int componentHeight) {
        int size = preferences.getInt(MARKUSH_EDITOR_DIVIDER_PROPERTY, MARKUSH_EDITOR_DIVIDER_DEFAULT);
        if (isShowing()) {
            if (isBottomPanelVisible()) {
                exampleSplitter.setDividerLocation(componentHeight - toolBar.getPreferredSize().height - size);
            } else {
                exampleSplitter.setDividerLocation(1d);
            }
        }
    }
    
    /**
     * Detaching the persisters keeps windows that are not active from writing the shared
     * preferences.
     */
    @Override
    public void componentDeactivated() {
        bottomPanelDisplayButton.removeItemListener(bottomPanelVisibilityPersister);
        exampleSplitter.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerPersister);
    }
    
    /**
     * The stored state is applied before the persisters are added, inside one later event-thread
     * task, so applying it does not write the same values straight back. The connected windows are
     * then pointed at this document's model.
     */
    @Override
    public void componentActivated() {
        super.componentActivated();        
        SwingUtilities.invokeLater(() -> {
            applyBottomPanelVisibility();
            applyDividerLocation(getHeight());
            bottomPanelDisplayButton.addItemListener(bottomPanelVisibilityPersister);
            exampleSplitter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerPersister);
        });
        ConnectedTopComponent.connectAllToMarkush(this, getDataObject().getModel());
    }
    
    /**
     * Resets the connected windows only when this was the active window, and removes the
     * preference listeners added in the constructor.
     */
    @Override
    public void componentClosed() {
        if (this.equals(TopComponent.getRegistry().getActivated())) {
            ConnectedTopComponent.resetAll();
        }
        preferences.removePreferenceChangeListener(bottomPanelVisibilityAdjuster);
        preferences.removePreferenceChangeListener(dividerAdjuster);
    }
    
    /**
     * Refuses to close if the superclass does, and closes without asking when there is no
     * SaveCookie. Cancel or dismissing the dialog keeps the window open. Yes saves, and both Yes
     * and No then clear the modified flag. An IOException is logged and keeps the window open.
     */
    @Override
    public boolean canClose() {
        if (!super.canClose()) {
            return false;
        }
        try {
            // ask the user to save
            MarkushDataObject dataObj = getDataObject();
            SaveCookie saveCookie = dataObj.getLookup().lookup(SaveCookie.class);
            if (saveCookie == null) {
                return true;
            }
            String msg = Bundle.DLG_SaveModification(dataObj.getPrimaryFile().getNameExt());
            int response = DialogHandler.showConfirmDialog(this, msg, "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            // Saved first, so that a failed save leaves the document modified.
            if (response == JOptionPane.YES_OPTION) {
                saveCookie.save();
            }
            dataObj.setModified(false);
            return true;
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            return false;
        }
    }
    
    public GuiFragmentModel getFragmentModel() {
        return fragModel;
    }

    /**
     * Reads from this window's lookup rather than a field, and returns null when the lookup holds
     * no such object.
     */
    @Override
    public MarkushDataObject getDataObject() {
        return getLookup().lookup(MarkushDataObject.class);
    }

    @Override
    public UndoRedo getUndoRedo() {
        return undoManager;
    }

    /**
     * Delegates to the fragment model.
     */
    @Override
    public String getContextKey() {
        return fragModel.getContextKey();
    }

    /**
     * Whenever the tree gains focus, the viewer is given the references of the current selection.
     * The listener is remembered per viewer so it can be removed later; registering the same
     * viewer again replaces its map entry.
     */
    @Override
    public void registerViewer(final DocumentViewer documentViewer) {
        FocusListener listener = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                documentViewer.updateReferenceMarker(fragModel.getSelectionModel().getSelectionReferences());
            }
        };
        viewerFocusListeners.put(documentViewer, listener);
        markushTree.addFocusListener(listener);
    }

    /**
     * For a viewer that was never registered, the map returns null, and removeFocusListener
     * ignores a null listener.
     */
    @Override
    public void unregisterViewer(DocumentViewer documentViewer) {
        documentViewer.unregister(fragModel);
        markushTree.removeFocusListener(viewerFocusListeners.remove(documentViewer));
    }
    
    /**
     * Falls back to the superclass name while no data object is in the lookup.
     */
    @Override
    public String getDisplayName() {
        MarkushDataObject dataObj = getDataObject();
        return dataObj != null ? dataObj.getDisplayName() : super.getDisplayName();
    }
    
    /**
     * Joins the fragment model undo manager with the platform UndoRedo interface so getUndoRedo
     * can return it.
     */
    private static final class UndoManager extends FragmentModelUndoManager implements UndoRedo {
        
        private UndoManager(GuiFragmentModel fragmentModel) {
            super(fragmentModel);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel bottomPanel;
    private JToggleButton bottomPanelDisplayButton;
    private JButton collapseButton;
    private JButton enumerateButton;
    private JSplitPane exampleSplitter;
    /**
     * Protected for subclasses; null once configureCustomComponents has removed the tab.
     */
    protected JPanel exemplifiedStructuresTab;
    private JButton expandButton;
    private JButton exportButton;
    private Box.Filler filler1;
    private JPanel fragmentsPanel;
    private JSplitPane mainSplitter;
    private JToggleButton molDisplayButton;
    private JPanel multilinePanel;
    private JSplitPane multilineSplitter;
    private JPanel nestingViewTab;
    private JPanel previewTab;
    private JToggleButton scaffoldButton;
    private JPanel scaffoldPanel;
    private JPanel searchBoxPanel;
    private Separator separator1;
    private Separator separator2;
    private Separator separator3;
    private Separator separator4;
    private Separator separator5;
    private Separator separator6;
    private JToggleButton showOrHideFragmentsButton;
    private JTabbedPane tabbedPane;
    private JToolBar toolBar;
    private JPanel treePanel;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    // End of variables declaration//GEN-END:variables
}
