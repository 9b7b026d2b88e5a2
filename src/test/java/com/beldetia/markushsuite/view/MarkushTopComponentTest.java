package com.beldetia.markushsuite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * The Markush editor opened from a file: zoom resizes the tree nodes, and closing a modified editor
 * asks whether to save.
 */
public class MarkushTopComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zoomAndSavePromptOnClose() throws Exception {
        File file = tmp.newFile("editor.mol");
        try (InputStream in = getClass().getResourceAsStream("/com/beldetia/markushsuite/markush.mol")) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        String original = Files.readString(file.toPath());
        MarkushDataObject dob = (MarkushDataObject) DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
        SwingUtilities.invokeAndWait(() -> dob.getLookup().lookup(OpenCookie.class).open());
        MarkushTopComponent editor = (MarkushTopComponent) TopComponent.getRegistry().getActivated();
        MarkushTree tree = find(editor, MarkushTree.class);

        double width = tree.getNodeWidth();
        SwingUtilities.invokeAndWait(() -> editor.getActionMap().get("zoomIn")
                .actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "zoomIn")));
        assertEquals(width * 1.2, tree.getNodeWidth(), 1e-6);

        SwingUtilities.invokeAndWait(() -> dob.getFragmentModel().removeRgroupMember(2, 0));
        assertTrue(dob.isModified());
        AtomicBoolean closes = new AtomicBoolean();
        answer("Cancel", () -> closes.set(editor.canClose()));
        assertFalse("Cancel keeps the editor", closes.get());
        assertTrue(dob.isModified());
        answer("No", () -> closes.set(editor.canClose()));
        assertTrue(closes.get());
        assertFalse(dob.isModified());
        assertEquals("not saved", original, Files.readString(file.toPath()));
    }

    /** Runs the action on the event thread and presses the button of the dialog it shows. */
    private static void answer(String button, Runnable action) throws Exception {
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    for (AbstractButton b : all(w)) {
                        if (button.equals(b.getText())) {
                            ((Timer) e.getSource()).stop();
                            b.doClick();
                            return;
                        }
                    }
                }
            }
        });
        timer.start();
        SwingUtilities.invokeAndWait(action);
        timer.stop();
    }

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
