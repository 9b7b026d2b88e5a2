/*
 * Loads the bundled markush.mol resource into temporary files, resolves each to its
 * MarkushDataObject through the NetBeans data system, and opens it through its OpenCookie on the
 * event thread. The test checks that the first file reads R-group ids 1 and 2. It also checks that
 * each opened file gets its own MarkushTopComponent, titled with the file name and coloured
 * differently from the other. Opening an already open file must bring the existing editor to the
 * front rather than create a second one.
 */
package com.beldetia.markushsuite.model;

import com.beldetia.markushsuite.view.MarkushTopComponent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

import static org.junit.Assert.*;

/**
 * A Markush file opened as the program opens it: its data object, editor and tab colour.
 */
public class MarkushDataObjectTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards, so copied files never collide
     * between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Copies the test RGfile to the given name and finds its data object. */
    public static MarkushDataObject load(File dir, String name) throws Exception {
        // REPLACE_EXISTING lets load be called again with a name already used in the same folder.
        File file = new File(dir, name);
        try (InputStream in = MarkushDataObjectTest.class.getResourceAsStream("/com/beldetia/markushsuite/markush.mol")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // FileUtil.toFileObject accepts only normalized files, hence normalizeFile; the cast
        // assumes the .mol file is recognised as a Markush file.
        return (MarkushDataObject) DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
    }

    private static List<MarkushTopComponent> editorsOf(DataObject dob) {
        // Keeps the opened Markush editors whose data object is this very instance (compared by
        // identity), so more than one entry means the file was opened twice.
        return TopComponent.getRegistry().getOpened().stream()
                .filter(tc -> tc instanceof MarkushTopComponent && ((MarkushTopComponent) tc).getDataObject() == dob)
                .map(tc -> (MarkushTopComponent) tc).collect(Collectors.toList());
    }

    private static void open(DataObject dob) throws Exception {
        // invokeAndWait makes open() run on the event thread and return before the robot wait
        // starts.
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
        // Two open files must get different colours.
        assertNotEquals(editor.getColor(), editorsOf(second).get(0).getColor());

        // Reopening must reuse the existing editor: the list still holds only that editor, and it
        // is the activated component.
        open(first);
        assertEquals(List.of(editor), editorsOf(first));
        assertSame(editor, TopComponent.getRegistry().getActivated());
    }
}
