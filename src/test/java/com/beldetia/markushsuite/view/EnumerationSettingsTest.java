/*
 * Copies markush.mol into a temporary file, builds a Markush editor for it through the
 * EditorFactory from the default Lookup, and asks that editor for an enumeration window whose
 * controls are found by their text. The first test resets the settings, changes the maximum count
 * and the duplicate filter, and runs an enumeration. It then builds a second window from a new
 * editor to see the run's values restored, and Reset settings bring back 1000 and a ticked filter.
 * The second test checks that PreferencesService.persist rejects a persisted JLabel field.
 */
package com.beldetia.markushsuite.view;

import com.beldetia.markushsuite.model.MarkushDataObject;
import com.beldetia.markushsuite.service.DefaultPreferences;
import com.beldetia.markushsuite.service.PreferencesService;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * Settings of the enumeration window: persisted by a run, and "Reset settings" brings back the first values.
 */
public class EnumerationSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced by each new window, so the find helpers always search the latest one.
     */
    private EnumerationTopComponent window;

    /**
     * The timeout bounds the polling loop, which has no limit of its own.
     */
    @Test(timeout = 60000)
    public void resetRestoresFirstValuesAfterAChangedRun() throws Exception {
        File file = tmp.newFile("markush.mol");
        try (InputStream in = getClass().getResourceAsStream("/com/beldetia/markushsuite/markush.mol")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        MarkushDataObject dob = (MarkushDataObject) DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
        SwingUtilities.invokeAndWait(() -> {
            MarkushTopComponent editor = Lookup.getDefault().lookup(MarkushDataObject.EditorFactory.class).createEditor(dob);
            window = editor.createEnumerationTopComponent();
            // Resetting first makes the start values independent of what an earlier run stored;
            // the maximum field then reads 1000.
            button("Reset settings").doClick();
            // The field is found by its current text 1000 and changed to 4.
            field("1000").setText("4");
            button("Filter duplicates").setSelected(false);
            button("Enumerate").doClick();
        });
        // Each poll looks for the label on the event thread while the run goes on in the
        // background.
        while (!label("Enumeration finished")) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            // A new editor and window read the stored settings, showing that the run saved them
            // rather than just keeping them in the first window.
            MarkushTopComponent editor = Lookup.getDefault().lookup(MarkushDataObject.EditorFactory.class).createEditor(dob);
            window = editor.createEnumerationTopComponent();
            // A field reading 4 exists only if the count was restored; find returns null
            // otherwise.
            assertNotNull("the run's count is restored", field("4"));
            assertFalse(button("Filter duplicates").isSelected());
            button("Reset settings").doClick();
            assertNotNull("reset gives the first count", field("1000"));
            assertTrue(button("Filter duplicates").isSelected());
        });
    }

    @Test(expected = IllegalArgumentException.class)
    public void unsupportedComponentTypeIsRejected() {
        // A @Persisted JLabel is not a supported type, so persist must throw
        // IllegalArgumentException.
        PreferencesService.persist(new PanelWithLabel(), new DefaultPreferences());
    }

    private static final class PanelWithLabel extends JPanel {
        @PreferencesService.Persisted
        private final JLabel label = new JLabel("x");
    }

    private JTextField field(String text) {
        return find(window, JTextField.class, text);
    }

    private AbstractButton button(String text) {
        return find(window, AbstractButton.class, text);
    }

    private boolean label(String text) throws Exception {
        // The one-element array lets the lambda set a result that the test thread reads after
        // invokeAndWait.
        boolean[] found = new boolean[1];
        SwingUtilities.invokeAndWait(() -> found[0] = find(window, JLabel.class, text) != null);
        return found[0];
    }

    /** The first component of the type with the given text (a label: containing it). */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // Only buttons, text fields and labels have a text here; other components give null
            // and are only searched through.
            String own = child instanceof AbstractButton ? ((AbstractButton) child).getText()
                    : child instanceof JTextField ? ((JTextField) child).getText()
                    : child instanceof JLabel ? ((JLabel) child).getText() : null;
            // Labels match by substring, so a longer status text containing the words still
            // matches; buttons and fields need the exact text, and text must not be null.
            if (type.isInstance(child) && own != null && (child instanceof JLabel ? own.contains(text) : own.equals(text))) {
                return type.cast(child);
            }
            // Depth first: a child's own match comes before its descendants, and earlier siblings
            // before later ones.
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
