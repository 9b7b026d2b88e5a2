/*
 * Drives annotated HTML documents end to end. A resource page is copied to a temporary file and
 * opened into a document model; most tests also show it in a DocumentViewer inside a JFrame, where
 * the embedded JavaFX web engine runs the page. Tests act on the page by running JavaScript on the
 * FX thread through js, answer the program's dialogs through press, and poll with waitFor for
 * effects that arrive later, such as the file being rewritten or page classes changing. They then
 * check the model's references, the saved file and the page's DOM together.
 */
package com.beldetia.markushsuite.document.view;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.monitoring.ProgressMonitor;
import com.beldetia.markushsuite.document.model.CuratorDocumentOpener;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.beldetia.markushsuite.util.CuratorDictionaryUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Annotated documents as the program opens, shows and changes them.
 */
public class AnnotatedDocumentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every frame made by show is recorded here, so closeFrames can dispose it on the event
     * dispatch thread after each test.
     */
    private final List<JFrame> frames = new ArrayList<>();

    @BeforeClass
    public static void startJavaFx() throws Exception {
        System.setProperty("netbeans.user", Files.createTempDirectory("userdir").toString());
        // Creating a JFXPanel on the event dispatch thread starts the JavaFX runtime. Turning off
        // implicit exit keeps it running after frames close, so every test in the class can reuse
        // it.
        SwingUtilities.invokeAndWait(JFXPanel::new);
        Platform.setImplicitExit(false);
    }

    @After
    public void closeFrames() throws Exception {
        SwingUtilities.invokeAndWait(() -> frames.forEach(JFrame::dispose));
    }

    /**
     * Each test gets a fresh copy of the same resource page, because several tests rewrite the
     * file.
     */
    private File copyDocument() throws Exception {
        File file = tmp.newFile("doc.html");
        try (InputStream in = getClass().getResourceAsStream("/com/beldetia/markushsuite/document/annotated.html")) {
            FileUtils.copyInputStreamToFile(in, file);
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    @Test
    public void openingBuildsTheModelAndKeepsOneSetOfCompanionTags() throws Exception {
        File file = copyDocument();
        List<String> progress = new ArrayList<>();
        DocumentModel model = CuratorDocumentOpener.openDocument(file, new ProgressMonitor() {
            public void startPhase(String name, int steps) {
                progress.add(name + ":" + steps);
            }

            public void nextStep() {
                progress.add("step");
            }
        });
        // Four mentions give four map entries, but the distinct references leave out 3, whose
        // structure equals that of 1.
        assertEquals(Set.of("1", "2", "3", "4"), model.getRefMap().keySet());
        // the two chloropyridines are one structure; the name was imported; the bare mention is empty
        assertEquals(List.of("1", "2", "4"), model.getDistinctReferences());
        // Asking for 3 lists every reference that shares its structure, 1 included.
        assertEquals(List.of("1", "3"), model.getEquivalentReferences("3"));
        assertEquals(5, model.getRefMap().get("2").getAtomCount());
        assertTrue(model.getRefMap().get("4").isEmpty());
        Molecule first = model.getMoleculeWithReferenceProperty("1");
        assertEquals("3-chloropyridine", first.getProperty("Original name"));
        assertEquals("text", first.getProperty("Source"));
        assertEquals("image", model.getMoleculeWithReferenceProperty("3").getProperty("Source"));
        // The opening phase reports 0 steps, then the collection phase announces 4 steps and
        // reports one per mention.
        assertEquals(List.of("Opening document:0", "Collecting chemical structures:4", "step", "step", "step", "step"),
                progress);

        // Counts the companion-tag marker by splitting the text: n occurrences give n+1 pieces
        // when text follows the last one. Opening the same file again must not change the count,
        // so no second set of tags is written.
        int tags = read(file).split("addedby=\"BeldeTia\"").length - 1;
        assertTrue(tags >= 4);
        CuratorDocumentOpener.openDocument(file).getRefMap();
        assertEquals(tags, read(file).split("addedby=\"BeldeTia\"").length - 1);
    }

    @Test
    public void pageSelectionFillsTheStripAndRemovalUpdatesPageAndFile() throws Exception {
        File file = copyDocument();
        DocumentViewer viewer = openViewer(file);
        DocumentModel model = viewer.getDocumentModel();
        // A plain click on 1, then Ctrl-clicks that add 3 and 2 to the selection.
        js(viewer, click("1", false) + click("3", true) + click("2", true));
        // Flushes the event dispatch thread so that the selection events from the page have
        // reached the model.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(Set.of("1", "2", "3"), model.getSelectedReferences());
        // Three selected references but two strip rows, because 1 and 3 share one structure; the
        // label counts rows.
        assertEquals(2, model.getListModel().getSize());
        assertEquals("Selected: 2", find(viewer, JLabel.class, l -> l.getText().startsWith("Selected")).getText());

        DocumentSelectionListView list = find(viewer, DocumentSelectionListView.class, l -> true);
        // Queued with invokeLater, because the Delete key opens a modal confirmation that would
        // block an invokeAndWait; press answers that dialog.
        SwingUtilities.invokeLater(() -> list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        press("Remove Annotation", "Yes");
        // The file is rewritten asynchronously, so the test polls until annotation 1 is gone.
        waitFor(() -> !read(file).contains("data-uid=\"1\""));
        String saved = read(file);
        // Removing the first row removed references 1, 2 and 3 from the file, the page and the
        // model, while the mention's text and annotation 4 stay. The degree sign shows that the
        // file was written back as UTF-8.
        assertTrue(saved.contains("3-Chloropyridine") && saved.contains("data-uid=\"4\""));
        assertTrue("written as UTF-8", saved.contains("25 \u00b0C"));
        assertFalse(saved.contains("data-uid=\"2\"") || saved.contains("data-uid=\"3\""));
        assertEquals(Set.of("4"), model.getRefMap().keySet());
        assertEquals(1, js(viewer, "$('.chem').length"));
    }

    @Test
    public void markersFollowTheEditorSelection() throws Exception {
        DocumentViewer viewer = openViewer(copyDocument());
        RgMolecule markush = (RgMolecule) MolImporter.importMol(Files.readString(
                new File(getClass().getResource("/com/beldetia/markushsuite/markush.mol").toURI()).toPath()), "mol");
        // Tags R-group member (1, 0) with reference 3, which ties that fragment to mention 3 on
        // the page.
        DocumentReferenceUtils.setReferenceProperty(markush.getRgroupMember(1, 0), "3");
        GuiFragmentModel fragments = new GuiFragmentModel(markush, true);
        viewer.register(fragments);
        // Selecting the tagged fragment must mark mention 3, and only it, with extendedSelection;
        // selecting member (1, 1), which carries no reference, must clear every mark.
        SwingUtilities.invokeAndWait(() -> fragments.getSelectionModel().setSelectedFragment(1, 0));
        waitFor(() -> Boolean.TRUE.equals(js(viewer, "$('.chem[data-uid=\"3\"]').hasClass('extendedSelection')")));
        assertEquals(1, js(viewer, "$('.extendedSelection').length"));
        SwingUtilities.invokeAndWait(() -> fragments.getSelectionModel().setSelectedFragment(1, 1));
        waitFor(() -> Integer.valueOf(0).equals(js(viewer, "$('.extendedSelection').length")));
    }

    @Test
    public void fixNameDialogImportsOrUnderlines() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FixNameDialog broken = new FixNameDialog("2-chloro%pyridine");
            // The name does not import, so there is no molecule, and the single underline starts
            // at offset 8, the position of '%'.
            assertNull(broken.getMolecule());
            JTextField field = find(broken.getContentPane(), JTextField.class, f -> true);
            assertEquals(List.of(8), Arrays.stream(field.getHighlighter().getHighlights())
                    .filter(h -> h.getPainter() instanceof UnderlineHighlightPainter)
                    .map(h -> h.getStartOffset()).collect(Collectors.toList()));
            broken.dispose();
            // a typo typed into a multi-word name is underlined where it is, not at the space
            field.setText("benzoic acxd");
            assertEquals(Set.of(9, 10, 11), Arrays.stream(field.getHighlighter().getHighlights())
                    .map(h -> h.getStartOffset()).collect(Collectors.toSet()));
        });
    }

    @Test
    public void fixingAndLinkingAnnotateTheSelection() throws Exception {
        File file = copyDocument();
        DocumentViewer viewer = openViewer(file);
        DocumentModel model = viewer.getDocumentModel();

        // the bare mention, selected as the mouse does (from the end of the text before it), is fixed:
        // a new annotation of the imported name replaces it
        js(viewer, "var e = $('.chem[data-uid=\"4\"]')[0], t = e.firstChild, r = document.createRange();"
                + "r.setStart(e.previousSibling, e.previousSibling.length); r.setEnd(t, t.length);"
                + "getSelection().removeAllRanges(); getSelection().addRange(r);");
        // Queued with invokeLater, because with a null link target the call opens the modal fix
        // dialog that press then confirms.
        SwingUtilities.invokeLater(() -> viewer.enterAnnotationMode(null));
        press("Fix Structure Annotation", "OK");
        // Poll until the file holds the new annotation 3-1. Its structure has 7 atoms, annotation
        // 4 is gone from both model and file, and the page has left annotation mode.
        waitFor(() -> read(file).contains("data-uid=\"3-1\""));
        assertEquals(7, model.getRefMap().get("3-1").getAtomCount());
        assertFalse(model.getRefMap().containsKey("4") || read(file).contains("data-uid=\"4\""));
        assertEquals(false, js(viewer, "$('body').hasClass('annotationMode')"));

        // "CP-7" is linked to the structure of reference 3 and added to the user dictionary
        AtomicReference<String> linked = new AtomicReference<>();
        // The link target is the structure of reference 3; the viewer reports the linked
        // references as one comma-separated string, recorded here.
        ReferenceLinkingSupport target = new ReferenceLinkingSupport() {
            public Molecule getLinkTarget() {
                return model.getMoleculeWithReferenceProperty("3");
            }

            public void setLinkedReferences(String references) {
                linked.set(references);
            }
        };
        // Selects exactly the four characters of "CP-7" in the last text node of the second
        // paragraph.
        js(viewer, "var t = $('p')[1].lastChild, i = t.data.indexOf('CP-7'), r = document.createRange();"
                + "r.setStart(t, i); r.setEnd(t, i + 4); getSelection().removeAllRanges(); getSelection().addRange(r);");
        // invokeAndWait can be used here, because linking shows a ReferenceLinkingPanel inside the
        // viewer instead of a modal dialog.
        SwingUtilities.invokeAndWait(() -> viewer.enterAnnotationMode(target));
        waitFor(() -> find(viewer, ReferenceLinkingPanel.class, p -> true).isVisible());
        SwingUtilities.invokeAndWait(() -> {
            // Checking the "Add to" option puts the name into the user dictionary; the last
            // assertion proves this by importing "CP-7" as a name with the curator's naming
            // option.
            find(viewer, AbstractButton.class, b -> b.getText().startsWith("Add to")).setSelected(true);
            find(viewer, AbstractButton.class, b -> b.getText().equals("OK")).doClick();
        });
        waitFor(() -> linked.get() != null && read(file).contains("data-uid=\"3-2\""));
        // The target now links 3 and the new annotation 3-2, and 3-2 counts among the equivalents
        // of 1.
        assertEquals("3,3-2", linked.get());
        assertEquals(List.of("1", "3", "3-2"), model.getEquivalentReferences("1"));
        assertEquals(7, MolImporter.importMol("CP-7", "name:" + CuratorDictionaryUtils.getNamingOption()).getAtomCount());
    }

    @Test
    public void previewRendersTheMarkushStructure() throws Exception {
        DocumentPreview preview = show(DocumentPreview::new);
        File markush = tmp.newFile("markush.mol");
        try (InputStream in = getClass().getResourceAsStream("/com/beldetia/markushsuite/markush.mol")) {
            FileUtils.copyInputStreamToFile(in, markush);
        }
        GuiFragmentModel model = new GuiFragmentModel((RgMolecule) MolImporter.importMol(Files.readString(markush.toPath()), "mol"), false);
        SwingUtilities.invokeAndWait(() -> preview.setFragmentModel(model));
        // Waits until the preview page has loaded and shows the text R1 from the Markush
        // structure; it must open scrolled to the top.
        waitFor(() -> preview.isLoaded() && String.valueOf(js(preview, "document.body.textContent")).contains("R1"));
        assertEquals(0, js(preview, "beldetiaScripts.currentScrollTop()"));
    }

    /**
     * Builds the component and its 800×600 frame on the event dispatch thread. A checked exception
     * from the factory is rethrown as IllegalStateException, which fails the test.
     */
    private <T extends JComponent> T show(Callable<T> factory) throws Exception {
        AtomicReference<T> component = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                component.set(factory.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            JFrame frame = new JFrame();
            frame.add(component.get());
            frame.setSize(800, 600);
            frame.setVisible(true);
            frames.add(frame);
        });
        return component.get();
    }

    /**
     * Blocks for up to 60 seconds until the viewer reports that the page has loaded, so later
     * scripts run against a complete page.
     */
    private DocumentViewer openViewer(File file) throws Exception {
        DocumentModel model = CuratorDocumentOpener.openDocument(file);
        CompletableFuture<Boolean> loaded = new CompletableFuture<>();
        DocumentViewer viewer = show(() -> new DocumentViewer(model, file));
        viewer.setLoadedListener(() -> loaded.complete(true));
        loaded.get(60, TimeUnit.SECONDS);
        return viewer;
    }

    /** A click (mouse down and up) on an annotation of the page, with Ctrl to add to the selection */
    private static String click(String uid, boolean ctrl) {
        // Dispatches a left-button mousedown and mouseup 2 px inside the mention's top-left
        // corner, with ctrlKey set as asked, so the page's handlers receive a click.
        return "(function () { var e = $('.chem[data-uid=\"" + uid + "\"]')[0], r = e.getBoundingClientRect();"
                + "var o = {bubbles: true, cancelable: true, view: window, button: 0, ctrlKey: " + ctrl
                + ", clientX: r.left + 2, clientY: r.top + 2};"
                + "e.dispatchEvent(new MouseEvent('mousedown', o)); e.dispatchEvent(new MouseEvent('mouseup', o)); })();";
    }

    /**
     * The script runs on the JavaFX application thread, which the web engine needs; its result or
     * its exception comes back through the future, and a script that does not finish within 10
     * seconds fails with a TimeoutException.
     */
    private static Object js(AbstractDocumentViewer viewer, String script) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(viewer.engine.executeScript(script));
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Presses the button of the dialog with the given title once it shows */
    private static void press(String title, String button) throws Exception {
        // Polls until a showing dialog has the title, then clicks the button whose text matches
        // exactly, on the event dispatch thread.
        AtomicReference<Dialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                    dialog.set((Dialog) w);
                }
            }
            return dialog.get() != null;
        });
        SwingUtilities.invokeAndWait(() -> find(dialog.get(), AbstractButton.class, b -> button.equals(b.getText())).doClick());
    }

    /**
     * Evaluates the condition on the calling thread every 100 ms and fails with "timed out" once
     * 30 seconds have passed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> condition) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && condition.test((T) c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
