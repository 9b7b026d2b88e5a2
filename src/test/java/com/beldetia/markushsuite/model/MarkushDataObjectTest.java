package com.beldetia.markushsuite.model;

import beldetia.formats.MolImporter;
import beldetia.struc.RgMolecule;

import com.beldetia.markushsuite.view.MarkushTopComponent;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.actions.Savable;
import org.openide.cookies.OpenCookie;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

import static org.junit.Assert.*;

/**
 * A Markush file opened as the program opens it: its data object, editor, tab colour, save and export.
 */
public class MarkushDataObjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Copies the test RGfile to the given name and finds its data object. */
    public static MarkushDataObject load(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (InputStream in = MarkushDataObjectTest.class.getResourceAsStream("/com/beldetia/markushsuite/markush.mol")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return (MarkushDataObject) DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
    }

    private static List<MarkushTopComponent> editorsOf(DataObject dob) {
        return TopComponent.getRegistry().getOpened().stream()
                .filter(tc -> tc instanceof MarkushTopComponent && ((MarkushTopComponent) tc).getDataObject() == dob)
                .map(tc -> (MarkushTopComponent) tc).collect(Collectors.toList());
    }

    private static void open(DataObject dob) throws Exception {
        SwingUtilities.invokeAndWait(() -> dob.getLookup().lookup(OpenCookie.class).open());
        // The focus events of the opened window are handled before the test goes on.
        new java.awt.Robot().waitForIdle();
    }

    @Test
    public void openGivesColouredEditorAndReopenActivatesIt() throws Exception {
        MarkushDataObject first = load(tmp.getRoot(), "first.mol");
        MarkushDataObject second = load(tmp.getRoot(), "second.mol");
        assertEquals(List.of(1, 2), first.getFragmentModel().getMarkush().getRgroupIds());
        open(first);
        open(second);
        MarkushTopComponent editor = editorsOf(first).get(0);
        assertEquals("first.mol", editor.getDisplayName());
        assertNotNull(editor.getColor());
        assertNotEquals(editor.getColor(), editorsOf(second).get(0).getColor());

        open(first);
        assertEquals(List.of(editor), editorsOf(first));
        assertSame(editor, TopComponent.getRegistry().getActivated());
    }

    @Test
    public void changeMakesModifiedAndSaveWritesTheFile() throws Exception {
        MarkushDataObject dob = load(tmp.getRoot(), "edit.mol");
        assertFalse(dob.getHtmlDisplayName().contains("*"));
        SwingUtilities.invokeAndWait(() -> dob.getFragmentModel().removeRgroupMember(1, 0));
        assertTrue(dob.isModified());
        assertTrue(dob.getHtmlDisplayName().contains("edit.mol *"));

        dob.getLookup().lookup(Savable.class).save();
        assertFalse(dob.isModified());
        assertNull(dob.getLookup().lookup(SaveCookie.class));
        String text = Files.readString(new File(tmp.getRoot(), "edit.mol").toPath());
        RgMolecule saved = (RgMolecule) MolImporter.importMol(text, "mol");
        assertEquals(2, saved.getRgroupMemberCount(1));
        assertEquals(2, saved.getRgroupMemberCount(2));
    }

    @Test
    public void exportAppendsTheChosenFiltersExtension() throws Exception {
        MarkushDataObject dob = load(tmp.getRoot(), "export.mol");
        SwingUtilities.invokeLater(() -> dob.exportToFile(null));
        JFileChooser chooser = null;
        while (chooser == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JDialog) {
                    chooser = findChooser(w);
                }
            }
        }
        FileFilter[] filters = chooser.getChoosableFileFilters();
        FileNameExtensionFilter chosen = (FileNameExtensionFilter) filters[filters.length - 1];
        AtomicReference<JFileChooser> fc = new AtomicReference<>(chooser);
        SwingUtilities.invokeAndWait(() -> {
            fc.get().setFileFilter(chosen);
            fc.get().setSelectedFile(new File(tmp.getRoot(), "exported"));
            fc.get().approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> { });
        File written = new File(tmp.getRoot(), "exported." + chosen.getExtensions()[0]);
        assertTrue(written + " written", written.length() > 0);
    }

    private static JFileChooser findChooser(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            JFileChooser found = child instanceof JFileChooser ? (JFileChooser) child
                    : child instanceof java.awt.Container ? findChooser((java.awt.Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
