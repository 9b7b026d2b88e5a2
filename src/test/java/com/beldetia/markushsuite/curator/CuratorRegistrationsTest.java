/*
 * Tests the curator's registrations along the routes the platform uses: menu entries through
 * shadow files in the layer's menu folders, the options page through its instance file, services
 * through the default lookup and windows through the window registry. Swing work runs inside
 * invokeAndWait and results are then checked on the test thread. The nested service providers
 * register a clipboard, an external browser and an installed-file locator of their own, so the
 * About, Help and key store checks have something to read back.
 */
package com.beldetia.markushsuite.curator;

import com.beldetia.markush.gui.util.MolPrinterFactory;
import com.beldetia.markushsuite.Product;
import com.beldetia.markushsuite.autoupdate.BeldetiaKeyStoreProvider2013;
import com.beldetia.markushsuite.curator.CuratorStartTest.DialogAnswerer;
import com.beldetia.markushsuite.service.ProductInformationService;
import com.beldetia.markushsuite.view.AbstractTopComponent;
import com.beldetia.markushsuite.view.ProductInformationPanel;
import com.beldetia.version.VersionInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.core.NbURLDisplayer;
import org.netbeans.spi.autoupdate.KeyStoreProvider;
import org.netbeans.spi.options.AdvancedOption;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.Mnemonics;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.modules.InstalledFileLocator;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.datatransfer.ExClipboard;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.TopComponent;

import static org.junit.Assert.*;

/**
 * The curator's registrations as the platform reaches them (layer and services): Help menu
 * actions, options page, update-centre key store and the checker view.
 */
public class CuratorRegistrationsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One shared event serves every action call: its source is an arbitrary object and no command
     * string is set.
     */
    private static final ActionEvent EVENT = new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, null);

    /** The action behind a menu item registered by this package. */
    private static Action menuAction(String menu, String category, String id) {
        // Instance file of the action; the id's dots become dashes in its name, e.g. id
        // AboutAction in category Help gives a file under Actions/Help ending in
        // curator-AboutAction.instance.
        String original = "Actions/" + category + "/com-beldetia-markushsuite-curator-" + id + ".instance";
        // The menu folder must hold an entry whose originalFile attribute points at that file,
        // which shows the ActionReference took effect; otherwise the assertion fails, naming the
        // id and the menu.
        assertTrue(id + " in " + menu, Arrays.stream(FileUtil.getConfigFile(menu).getChildren())
                .anyMatch(f -> original.equals(f.getAttribute("originalFile"))));
        // The instanceCreate attribute yields the action object that the menu item would call.
        return (Action) FileUtil.getConfigFile(original).getAttribute("instanceCreate");
    }

    @Test
    public void aboutShowsProductDialogAndCopiesPlainDescription() throws Exception {
        String title = NbBundle.getMessage(ProductInformationPanel.class, "LBL_AboutTitle", Product.CHEMCURATOR.getName());
        DialogAnswerer answerer = new DialogAnswerer(
                new String[]{title, NbBundle.getMessage(ProductInformationPanel.class, "LBL_CopyToClipboard")},
                new String[]{title, NbBundle.getMessage(ProductInformationPanel.class, "LBL_Close")});
        // stop runs in finally, so the answerer is stopped even if the action throws.
        try {
            SwingUtilities.invokeAndWait(() -> menuAction("Menu/Help", "Help", "AboutAction").actionPerformed(EVENT));
        } finally {
            answerer.stop();
        }
        assertTrue(answerer.isDone());
        String copied = (String) Lookup.getDefault().lookup(ExClipboard.class).getData(DataFlavor.stringFlavor);
        // The copied description must carry the display version and contain no '<', so no HTML
        // markup is copied.
        assertTrue(copied, copied.contains(VersionInfo.getDisplayVersion()));
        assertFalse(copied, copied.contains("<"));
    }

    @Test
    public void helpOpensHelpPageInExternalBrowser() throws Exception {
        // Selects TestBrowser as the external browser by its class name, so the page the Help
        // action shows is recorded in SHOWN.
        NbPreferences.forModule(NbURLDisplayer.class).put("ExternalWWWBrowser", TestBrowser.class.getName());
        SwingUtilities.invokeAndWait(() -> menuAction("Menu/Help", "Help", "HelpAction").actionPerformed(EVENT));
        // Waits up to 20 seconds for the page; on timeout poll returns null, String.valueOf turns
        // it into "null" and the comparison fails.
        URL shown = TestBrowser.SHOWN.poll(20, TimeUnit.SECONDS);
        assertEquals(Lookup.getDefault().lookup(ProductInformationService.class).getHelpUrl(), String.valueOf(shown));
    }

    @Test
    public void keyStoreProviderLoadsInstalledKeyStore() throws Exception {
        // Picks the provider of that class among all registered key store providers; get() fails
        // the test when there is none.
        KeyStoreProvider provider = Lookup.getDefault().lookupAll(KeyStoreProvider.class).stream()
                .filter(p -> p instanceof BeldetiaKeyStoreProvider2013).findFirst().get();
        assertEquals(0, provider.getKeyStore().size());
    }

    @Test
    public void optionsPageLoadsStoresAndReportsChanges() throws Exception {
        // Reaches the page the way the Options dialog does: the SubRegistration yields an
        // AdvancedOption instance file under OptionsDialog/Settings, whose create() builds the
        // controller.
        OptionsPanelController controller = ((AdvancedOption) FileUtil.getConfigFile(
                "OptionsDialog/Settings/MoleculeDisplay.instance").getAttribute("instanceCreate")).create();
        List<String> events = new ArrayList<>();
        PropertyChangeListener listener = e -> events.add(e.getPropertyName());
        controller.addPropertyChangeListener(listener);
        Preferences pref = NbPreferences.forModule(MolPrinterFactory.class);
        // False is stored first, so after update loads it the checkbox starts unselected.
        pref.putBoolean("ATOM_PROPERTIES", false);
        SwingUtilities.invokeAndWait(() -> {
            controller.update();
            JCheckBox atomProperties = checkBox(controller.getComponent(Lookup.EMPTY), "atomPropertiesCheckBox");
            assertFalse(atomProperties.isSelected());
            // Three clicks go false, true, false, true, leaving the box opposite to the stored
            // value, so the panel must report a change.
            atomProperties.doClick();
            atomProperties.doClick();
            atomProperties.doClick();
            assertTrue(controller.isChanged());
            // applyChanges stores the panel's values; afterwards isChanged must be false again.
            controller.applyChanges();
            assertFalse(controller.isChanged());
        });
        controller.removePropertyChangeListener(listener);
        // The listener records only property names, so this checks the order and count of the
        // panel's events as they arrived through the controller.
        assertEquals(Arrays.asList("changed", "valid", "valid", "valid"), events);
        // Storing must reach both the module preferences and the common display options that
        // MolPrinterFactory hands out.
        assertTrue(pref.getBoolean("ATOM_PROPERTIES", false));
        assertTrue(MolPrinterFactory.getCommonOptions().isAtomPropertiesVisible());
    }

    private static JCheckBox checkBox(Container c, String name) {
        // A throwaway checkbox receives the bundle text through Mnemonics, which strips the
        // mnemonic marker the same way as on the panel's box, so display texts can be compared
        // directly.
        JCheckBox label = new JCheckBox();
        Mnemonics.setLocalizedText(label, NbBundle.getMessage(com.beldetia.markushsuite.options.AbstractMoleculeDisplayOptionsPanel.class,
                "AbstractMoleculeDisplayOptionsPanel." + name + ".text"));
        for (Component child : c.getComponents()) {
            // Depth-first: a checkbox with matching text is taken, otherwise any container is
            // searched recursively; null comes back when no descendant matches.
            JCheckBox found = child instanceof JCheckBox && label.getText().equals(((JCheckBox) child).getText())
                    ? (JCheckBox) child : child instanceof Container ? checkBox((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void checkerViewFollowsActiveMarkushEditor() throws Exception {
        // The resource is copied into a temporary file, so the data object is built on a writable
        // file of its own.
        File file = tmp.newFile("checked.mol");
        try (InputStream in = getClass().getResourceAsStream("/com/beldetia/markushsuite/markush.mol")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        DataObject dob = DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
        // The checker view is opened before the editor, so it is already there to follow the
        // editor when that becomes active.
        SwingUtilities.invokeAndWait(() -> menuAction("Menu/Window", "Window", "CuratorCheckerViewTopComponent").actionPerformed(EVENT));
        CuratorCheckerViewTopComponent checker = opened(CuratorCheckerViewTopComponent.class, null);

        SwingUtilities.invokeAndWait(() -> dob.getLookup().lookup(OpenCookie.class).open());
        CuratorMarkushTopComponent editor = opened(CuratorMarkushTopComponent.class, dob);
        // Once the editor is open, the checker shows the editor's data object and shares its
        // undo/redo.
        assertSame(dob, checker.getDataObject());
        assertSame(editor.getUndoRedo(), checker.getUndoRedo());

        // Late focus events of the opened windows may activate another window; the editor is
        // made the active one again once they are handled.
        new java.awt.Robot().waitForIdle();
        SwingUtilities.invokeAndWait(editor::requestActive);
        new java.awt.Robot().waitForIdle();
        assertSame(editor, TopComponent.getRegistry().getActivated());
        SwingUtilities.invokeAndWait(editor::close);
        // Closing the editor must clear the checker's data object; the checker is closed last so
        // no window of this test stays open.
        assertNull(checker.getDataObject());
        SwingUtilities.invokeAndWait(checker::close);
    }

    /** The opened window of the given type, showing the given data object unless that is null. */
    private static <T extends AbstractTopComponent> T opened(Class<T> type, DataObject dob) {
        // The first opened window of the type that, unless dob is null, shows that very data
        // object; get() fails the test when none is open.
        return TopComponent.getRegistry().getOpened().stream().filter(type::isInstance).map(type::cast)
                .filter(tc -> dob == null || tc.getDataObject() == dob).findFirst().get();
    }

    /** The update-centre files of this module, from the source tree. */
    @ServiceProvider(service = InstalledFileLocator.class, position = 1)
    public static final class ReleaseFolderLocator extends InstalledFileLocator {

        @Override
        public File locate(String relativePath, String codeNameBase, boolean localized) {
            // The path is relative to the working directory, so it resolves only when the test
            // runs from the module's root folder.
            File file = new File("src/main/release", relativePath);
            // Answers only for that code name base and only for files that exist; null leaves the
            // request to locators registered with later positions.
            return "com.beldetia.markush.suite.common".equals(codeNameBase) && file.exists() ? file : null;
        }
    }

    /** The system clipboard stand-in that the platform provides at run time. */
    @ServiceProvider(service = ExClipboard.class)
    public static final class TestClipboard extends ExClipboard {

        public TestClipboard() {
            super("test");
        }

        @Override
        protected ExClipboard.Convertor[] getConvertors() {
            // With no convertors, data put on the clipboard is returned as it was put.
            return new ExClipboard.Convertor[0];
        }
    }

    /** An external browser that records the pages it is asked to show. */
    @ServiceProvider(service = HtmlBrowser.Factory.class)
    public static final class TestBrowser implements HtmlBrowser.Factory {

        /**
         * Static and thread-safe, so the test thread can poll a URL added from whichever thread
         * shows the page.
         */
        static final BlockingQueue<URL> SHOWN = new LinkedBlockingQueue<>();

        @Override
        public HtmlBrowser.Impl createHtmlBrowserImpl() {
            return new HtmlBrowser.Impl() {
                private URL url;

                @Override
                public void setURL(URL url) {
                    // Every URL set is also queued, so the test sees each page the Help action
                    // asks for.
                    this.url = url;
                    SHOWN.add(url);
                }

                @Override
                public URL getURL() {
                    return url;
                }

                // Nothing else of a browser is used.
                @Override public java.awt.Component getComponent() { return null; }
                @Override public void reloadDocument() { }
                @Override public void stopLoading() { }
                @Override public String getStatusMessage() { return ""; }
                @Override public String getTitle() { return ""; }
                @Override public boolean isForward() { return false; }
                @Override public void forward() { }
                @Override public boolean isBackward() { return false; }
                @Override public void backward() { }
                @Override public boolean isHistory() { return false; }
                @Override public void showHistory() { }
                @Override public void addPropertyChangeListener(PropertyChangeListener l) { }
                @Override public void removePropertyChangeListener(PropertyChangeListener l) { }
            };
        }
    }
}
