package com.beldetia.markushsuite.curator;

import com.beldetia.markushsuite.model.MarkushDataObjectTest;
import com.beldetia.markushsuite.view.MarkushTopComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.core.WindowSystem;
import org.netbeans.core.multitabs.TabDisplayer;
import org.netbeans.swing.tabcontrol.TabData;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNotNull;

/**
 * Markush files opened in the application's window system with the module's default options (core.windows,
 * core.multitabs drawing the document tabs): each editor's tab and its enumeration window's tab are drawn in the
 * registry's colour of the editor, the tab of another window in the tabs' usual colour.
 */
public class CuratorTabDecoratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void markushTabsAreDrawnInTheirRegistryColours() throws Exception {
        // core.windows is on the class path of the surefire execution "window-system" only
        WindowSystem windowSystem = Lookup.getDefault().lookup(WindowSystem.class);
        assumeNotNull(windowSystem);
        // core.multitabs draws the document tabs only once one of its document tab options is on: the module's
        // layer turns multi-row tabs on for the node the module system names by code name base, handed here to
        // the node core.multitabs reads outside the module system (named by its package)
        int rows = NbPreferences.root().node("org/netbeans/core/multitabs/multi-tabs").getInt("row-count", 1);
        NbPreferences.root().node("org/netbeans/core/multitabs/prefs/multi-tabs").putInt("row-count", rows);
        windowSystem.init();
        TopComponent other = new TopComponent();
        SwingUtilities.invokeAndWait(() -> {
            windowSystem.load();
            windowSystem.show();
            WindowManager.getDefault().findMode("editor").dockInto(other);
            other.open();
        });
        TopComponent first = open(MarkushDataObjectTest.load(tmp.getRoot(), "first.mol"));
        TopComponent second = open(MarkushDataObjectTest.load(tmp.getRoot(), "second.mol"));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(first,
                c -> c instanceof AbstractButton && "Enumerate the Markush structure".equals(((AbstractButton) c).getToolTipText()))).doClick());
        new Robot().waitForIdle();
        TopComponent enumeration = opened(CuratorEnumerationTopComponent.class::isInstance);

        Map<Component, Color> drawn = new HashMap<>();
        JTable tabs = paintTabs(drawn);
        assertEquals(Color.decode("#4881D7"), drawn.get(first));
        assertEquals(Color.decode("#FFA20F"), drawn.get(second));
        assertEquals(Color.decode("#4881D7"), drawn.get(enumeration));
        assertEquals("undecorated", tabs.getBackground(), drawn.get(other));
    }

    private static TopComponent open(DataObject dob) throws Exception {
        SwingUtilities.invokeAndWait(() -> dob.getLookup().lookup(OpenCookie.class).open());
        new Robot().waitForIdle();
        return opened(tc -> tc instanceof MarkushTopComponent && ((MarkushTopComponent) tc).getDataObject() == dob);
    }

    private static TopComponent opened(Predicate<TopComponent> wanted) {
        return TopComponent.getRegistry().getOpened().stream().filter(wanted).findFirst().get();
    }

    /** Paints the main window's document tabs once they show every open window laid out, and notes each tab's colour. */
    private static JTable paintTabs(Map<Component, Color> drawn) throws Exception {
        FutureTask<JTable> task;
        do {
            Thread.sleep(100);
            task = new FutureTask<>(() -> {
                Container displayer = (Container) find((Container) WindowManager.getDefault().getMainWindow(), TabDisplayer.class::isInstance);
                JTable tabs = (JTable) find(displayer, JTable.class::isInstance);
                int count = tabs.getColumnCount();
                if (count < TopComponent.getRegistry().getOpened().size() || tabs.getWidth() < tabs.getCellRect(0, count - 1, true).getMaxX()) {
                    return null;
                }
                BufferedImage image = new BufferedImage(tabs.getWidth(), tabs.getHeight(), BufferedImage.TYPE_INT_RGB);
                tabs.paint(image.getGraphics());
                for (int column = 0; column < tabs.getColumnCount(); column++) {
                    Rectangle cell = tabs.getCellRect(0, column, true);
                    drawn.put(((TabData) tabs.getValueAt(0, column)).getComponent(), new Color(image.getRGB(cell.x + 2, cell.y + 2)));
                }
                return tabs;
            });
            SwingUtilities.invokeAndWait(task);
        } while (task.get() == null);
        return task.get();
    }

    private static Component find(Container container, Predicate<Component> wanted) {
        for (Component child : container.getComponents()) {
            Component found = wanted.test(child) ? child : child instanceof Container ? find((Container) child, wanted) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
