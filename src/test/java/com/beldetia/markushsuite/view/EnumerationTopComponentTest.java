/*
 * Opens an enumeration window on the bundled enumeration.mol through a Markush editor and drives
 * it, on the event thread, by clicking buttons and editing fields found by their text. Each stage
 * changes settings, clicks Enumerate and polls for the Enumeration finished label, then reads the
 * StructureTableModel and the grid. Sequential mode gives all 12 combinations with one column per
 * R-group occurrence, the mass limit drops the bromides, and random mode stops at the maximum.
 * Further checks cover an invalid maximum that raises only an error dialog, Cancel keeping
 * Enumerate disabled until the run ends, and closing during a run leaving the table empty.
 */
package com.beldetia.markushsuite.view;

import beldetia.struc.Molecule;

import com.beldetia.markush.structurelist.model.StructureTableModel;
import com.beldetia.markush.view.grid.MoleculeGridView;
import com.beldetia.markushsuite.model.MarkushDataObject;
import com.beldetia.markushsuite.service.PreferencesService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * The enumeration window run on a Markush file (benzene with two R1 = F, Cl and one R2 = CH3, OH,
 * Br): counts, R-group columns, the mass filter, random mode and an invalid maximum count.
 */
public class EnumerationTopComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in the first invokeAndWait and only read afterwards.
     */
    private EnumerationTopComponent window;

    /**
     * Several full runs share one limit; the polling loops have none of their own.
     */
    @Test(timeout = 120000)
    public void enumeratesIntoGridAndTableWithRgroupColumns() throws Exception {
        File file = tmp.newFile("enumeration.mol");
        // Loaded relative to this class's package, unlike the absolute markush.mol path used
        // elsewhere.
        try (InputStream in = getClass().getResourceAsStream("enumeration.mol")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MarkushDataObject dob = (MarkushDataObject) DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
        SwingUtilities.invokeAndWait(() -> {
            MarkushTopComponent editor = Lookup.getDefault().lookup(MarkushDataObject.EditorFactory.class).createEditor(dob);
            window = editor.createEnumerationTopComponent();
            window.open();
            // Resetting makes the runs independent of stored preferences; with duplicate filtering
            // off the row count is the plain product of the choices.
            button("Reset settings").doClick();
            button("Filter duplicates").setSelected(false);
        });

        // sequential: every combination, 2 x 2 x 3
        run();
        // The model is fetched once; later runs refill this same model, which the later row counts
        // rely on.
        StructureTableModel table = onEdt(() -> (StructureTableModel) find(window, JTable.class, null).getModel());
        assertEquals(12, (int) onEdt(table::getRowCount));
        assertEquals(12, (int) onEdt(() -> find(window, MoleculeGridView.class, null).getModel().getSize()));
        // R1 occurs twice, so it gets one column per occurrence, numbered in brackets; R2 occurs
        // once and keeps its bare name.
        assertEquals(List.of("Structure", "Formula", "Mass", "R1 (1)", "R1 (2)", "R2"), onEdt(() -> columns(table)));
        // Column 1 is the formula: benzene with F, F and CH3 gives 6 + 1 = 7 C and 3 + 3 = 6 H,
        // hence C7H6F2.
        assertEquals("the first combination: F, F, CH3", "C7H6F2", onEdt(() -> table.getValueAt(0, 1)));
        // The last R-group varies fastest: rows 0 to 2 take R2 = CH3, OH, Br with R1 = F, F, so
        // row 2 of column 5 is Br.
        assertEquals("Br", onEdt(() -> ((Molecule) table.getValueAt(2, 5)).getContainer().getAtom(0).getSymbol()));
        // Row 11 is 1·6 + 1·3 + 2, the combination Cl, Cl, Br; column 3 is the first R1
        // occurrence.
        assertEquals("Cl", onEdt(() -> ((Molecule) table.getValueAt(11, 3)).getContainer().getAtom(0).getSymbol()));

        // the mass filter (at most 180) leaves out the four bromides
        SwingUtilities.invokeAndWait(() -> {
            // Mass switches the filter on; its limit field starts at 500 and is set to 180.
            button("Mass").doClick();
            field("500").setText("180");
        });
        run();
        // Each of the 2 × 2 bromides weighs more than 180, so 12 - 4 = 8 rows remain.
        assertEquals(8, (int) onEdt(table::getRowCount));
        for (int row = 0; row < 8; row++) {
            int r = row;
            // Column 2 holds the mass as a Double.
            assertTrue(onEdt(() -> (Double) table.getValueAt(r, 2)) <= 180);
        }

        // random: distinct draws up to the maximum
        SwingUtilities.invokeAndWait(() -> {
            // Clicking Mass again switches the filter off, so the random draws come from all 12
            // combinations.
            button("Mass").doClick();
            button("Random").doClick();
            // The maximum field still reads 1000 from the reset, so it is found by that text; 5
            // distinct draws out of 12 give exactly 5 rows.
            field("1000").setText("5");
        });
        run();
        assertEquals(5, (int) onEdt(table::getRowCount));

        // an invalid maximum gives the error dialog and no run
        List<String> messages = new ArrayList<>();
        // The error dialog is modal, so the click below blocks inside invokeAndWait; this timer
        // still runs in the dialog's event loop, records the JOptionPane message and disposes the
        // dialog, which lets the click return.
        Timer closer = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    messages.add(String.valueOf(find(w, JOptionPane.class, null).getMessage()));
                    w.dispose();
                }
            }
        });
        closer.start();
        SwingUtilities.invokeAndWait(() -> {
            // 0 lies below the allowed range of 1 to 10000000.
            field("5").setText("0");
            button("Enumerate").doClick();
        });
        closer.stop();
        assertEquals(List.of("Maximum number of structures should be between 1 and 10000000."), messages);
        // Still 5 rows, because the invalid maximum started no run.
        assertEquals(5, (int) onEdt(table::getRowCount));
        // leaves the first settings stored for later windows
        SwingUtilities.invokeAndWait(() -> {
            // The reset also brings the maximum back to 1000 for the runs below.
            button("Reset settings").doClick();
            PreferencesService.persist(window);
        });

        // canceled at once, Enumerate comes back only when the canceled run has ended
        assertFalse(onEdt(() -> {
            // Both clicks happen in one event-thread task, so the run is canceled before it can
            // finish and Enumerate is still disabled when read.
            button("Enumerate").doClick();
            button("Cancel").doClick();
            return button("Enumerate").isEnabled();
        }));
        // Enumerate becomes enabled again only once the background run has ended.
        while (!onEdt(() -> button("Enumerate").isEnabled())) {
            Thread.sleep(100);
        }
        assertNotNull(onEdt(() -> find(window, JLabel.class, "Enumeration canceled")));

        // closing the window during a run cancels it and keeps no results
        SwingUtilities.invokeAndWait(() -> {
            // The close comes in the same task that starts the run.
            button("Enumerate").doClick();
            window.close();
        });
        // The button can be missing while the window is closed, so it is checked for null before
        // isEnabled.
        while (!onEdt(() -> button("Enumerate") != null && button("Enumerate").isEnabled())) {
            Thread.sleep(100);
        }
        // No rows remain: the canceled run kept nothing, and the earlier 5 are gone too.
        assertEquals(0, (int) onEdt(table::getRowCount));
    }

    /** Clicks Enumerate and waits until the run has finished. */
    private void run() throws Exception {
        SwingUtilities.invokeAndWait(() -> button("Enumerate").doClick());
        // The end of a run is seen as a label containing that text.
        while (onEdt(() -> find(window, JLabel.class, "Enumeration finished")) == null) {
            Thread.sleep(100);
        }
    }

    private static List<String> columns(StructureTableModel table) {
        List<String> names = new ArrayList<>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            names.add(table.getColumnName(c));
        }
        return names;
    }

    /**
     * The list carries the result out of the lambda; result.get(0) exists whenever it is reached,
     * since invokeAndWait returns normally only after the task has added to it.
     */
    private static <T> T onEdt(Callable<T> query) throws Exception {
        List<T> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(query.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get(0);
    }

    private JTextField field(String text) {
        return find(window, JTextField.class, text);
    }

    private AbstractButton button(String text) {
        return find(window, AbstractButton.class, text);
    }

    /** The first component of the type (with the given text, or containing it for a label; null = any). */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            String own = child instanceof AbstractButton ? ((AbstractButton) child).getText()
                    : child instanceof JTextField ? ((JTextField) child).getText()
                    : child instanceof JLabel ? ((JLabel) child).getText() : null;
            // A null text matches the first component of the type, which is how the table, grid
            // and option pane are found.
            if (type.isInstance(child) && (text == null
                    || own != null && (child instanceof JLabel ? own.contains(text) : own.equals(text)))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
