/*
 * Drives a Markush editor end to end. It copies a packaged molfile into a temporary folder, opens
 * it through the open cookie of its data object, and takes the activated top component as the
 * editor. The helpers find, all and dividerListeners search the Swing component tree recursively.
 * handle answers dialogs by polling the open windows with a Swing timer while invokeAndWait runs
 * the action that shows them, and answer uses it to click a button by its text. The steps share
 * one data object and one file, so each step relies on the state that the steps before it left.
 */
package com.beldetia.markushsuite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.view.MarkushTree;
import com.beldetia.markushsuite.model.MarkushDataObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * The Markush editor opened from a file: zoom resizes the tree nodes, the Export button writes the
 * structure to the chosen file, and closing a modified editor asks whether to save.
 */
public class MarkushTopComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zoomExportAndSavePromptOnClose() throws Exception {
        File file = tmp.newFile("editor.mol");
        try (InputStream in = getClass().getResourceAsStream("/com/beldetia/markushsuite/markush.mol")) {
            // newFile has already created an empty file, so the copy needs REPLACE_EXISTING or it
            // fails.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Kept to prove later that answering No leaves the file on disk untouched.
        String original = Files.readString(file.toPath());
        MarkushDataObject dob = (MarkushDataObject) DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
        SwingUtilities.invokeAndWait(() -> dob.getLookup().lookup(OpenCookie.class).open());
        // The cast relies on open having made the new editor the activated component.
        MarkushTopComponent editor = (MarkushTopComponent) TopComponent.getRegistry().getActivated();
        MarkushTree tree = find(editor, MarkushTree.class);

        double width = tree.getNodeWidth();
        SwingUtilities.invokeAndWait(() -> editor.getActionMap().get("zoomIn")
                .actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "zoomIn")));
        // Zoom in scales the node width by 1.2, so a width of 100 becomes 120; the tolerance
        // absorbs floating-point rounding.
        assertEquals(width * 1.2, tree.getNodeWidth(), 1e-6);

        // activating and deactivating leaves no divider listeners behind
        int dividerListeners = dividerListeners(editor);
        // Three cycles mean that a listener added on activation and not removed would raise the
        // count.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> {
                editor.componentDeactivated();
                editor.componentActivated();
            });
        }
        // The empty task waits until events queued by the activation calls have run, so the count
        // sees their effect.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(dividerListeners, dividerListeners(editor));

        // the chooser appends the first extension of the chosen filter, the only one for an RGfile
        AbstractButton export = all(editor).stream().filter(b -> "Export to file".equals(b.getToolTipText())).findFirst().get();
        // The handler returns false until a dialog holding a file chooser shows, so other dialogs
        // are skipped and polling goes on.
        handle(dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            if (chooser != null) {
                chooser.setSelectedFile(new File(tmp.getRoot(), "exported"));
                chooser.approveSelection();
            }
            return chooser != null;
        }, export::doClick);
        File exported = new File(tmp.getRoot(), "exported.rgf");
        assertTrue(exported + " written", exported.length() > 0);

        // Removes member 0 of R-group 2, which must mark the data object modified; the final
        // member counts check this removal.
        SwingUtilities.invokeAndWait(() -> dob.getFragmentModel().removeRgroupMember(2, 0));
        assertTrue(dob.isModified());
        // Lets the queued title update run before the display name is read; the asterisk marks
        // unsaved changes.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(editor.getHtmlDisplayName().contains("editor.mol *"));
        AtomicBoolean closes = new AtomicBoolean();
        // canClose runs on the event thread inside handle, so its result is passed out through the
        // AtomicBoolean.
        answer("Cancel", () -> closes.set(editor.canClose()));
        assertFalse("Cancel keeps the editor", closes.get());
        assertTrue(dob.isModified());
        // No closes the editor and drops the changes, which clears the modified flag and leaves
        // the file as it was.
        answer("No", () -> closes.set(editor.canClose()));
        assertTrue(closes.get());
        assertFalse(dob.isModified());
        assertEquals("not saved", original, Files.readString(file.toPath()));

        SwingUtilities.invokeAndWait(() -> dob.getFragmentModel().removeRgroupMember(1, 0));
        // a save that fails keeps the editor and its changes
        FileLock lock = dob.getPrimaryFile().lock();
        answer("Yes", () -> closes.set(editor.canClose()));
        lock.releaseLock();
        assertFalse(closes.get());
        assertTrue(dob.isModified());
        answer("Yes", () -> closes.set(editor.canClose()));
        assertTrue(closes.get());
        assertFalse(dob.isModified());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(editor.getHtmlDisplayName().contains("*"));
        // The saved text is parsed again to confirm that both removals reached the disk: R-group 1
        // keeps 2 members and R-group 2 keeps 1.
        RgMolecule saved = (RgMolecule) MolImporter.importMol(Files.readString(file.toPath()), "mol");
        assertEquals("saved with both removals", 2, saved.getRgroupMemberCount(1));
        assertEquals(1, saved.getRgroupMemberCount(2));
    }

    /** Runs the action on the event thread and presses the button of the dialog it shows. */
    private static void answer(String button, Runnable action) throws Exception {
        // Clicks the first button whose text equals the label; returning false keeps the timer
        // polling for another dialog.
        handle(dialog -> {
            for (AbstractButton b : all(dialog)) {
                if (button.equals(b.getText())) {
                    b.doClick();
                    return true;
                }
            }
            return false;
        }, action);
    }

    /** Runs the action on the event thread, offering each dialog it shows to the handler until one is handled. */
    private static void handle(Predicate<JDialog> handler, Runnable action) throws Exception {
        // The timer fires on the event thread every 100 ms. Dialogs shown during invokeAndWait
        // pump events, so it still runs, and it stops itself once a dialog is handled.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && handler.test((JDialog) w)) {
                    ((Timer) e.getSource()).stop();
                    return;
                }
            }
        });
        timer.start();
        SwingUtilities.invokeAndWait(action);
        // Stops polling even when no dialog was handled.
        timer.stop();
    }

    /**
     * Counts divider-location listeners on every JSplitPane in the tree, including the root
     * itself.
     */
    private static int dividerListeners(Container root) {
        int count = root instanceof JSplitPane
                ? ((JSplitPane) root).getPropertyChangeListeners(JSplitPane.DIVIDER_LOCATION_PROPERTY).length : 0;
        for (Component c : root.getComponents()) {
            count += c instanceof Container ? dividerListeners((Container) c) : 0;
        }
        return count;
    }

    /**
     * Depth-first; the children of a button are not searched.
     */
    private static java.util.List<AbstractButton> all(Container root) {
        java.util.List<AbstractButton> buttons = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton) {
                buttons.add((AbstractButton) c);
            } else if (c instanceof Container) {
                buttons.addAll(all((Container) c));
            }
        }
        return buttons;
    }

    /**
     * Returns the first match in depth-first order, or null; the root itself is never tested.
     */
    private static <C> C find(Container root, Class<C> type) {
        for (Component c : root.getComponents()) {
            C found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
