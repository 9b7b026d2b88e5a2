/*
 * Checks the document model against small HTML pages in a temporary folder, with the JavaFX
 * runtime started once for the class because the model loads its page through it. One test passes
 * a missing file and expects an empty reference map. The other writes two annotated mentions, the
 * second with a SMILES whose ring is never closed, replaces the first structure, and then selects
 * both through the JavaScript selection bridge to check the selected references and the strip
 * rows.
 */
package com.beldetia.markushsuite.document.model;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.markushsuite.document.js.DocumentSelectionBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The document model while and after its page loads: a page that cannot be loaded gives an empty
 * model, an update waits for the loading, and a selected mention whose structure failed to import
 * gets no row in the strip.
 */
public class DocumentModelTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startFx() throws Exception {
        // Points the user directory at the temporary folder before any model code reads it.
        System.setProperty("netbeans.user", tmp.newFolder("user").getPath());
        // Keeps the FX runtime alive with no window open; Platform.startup may run only once per
        // JVM, hence the class-level setup.
        Platform.setImplicitExit(false);
        Platform.startup(() -> { });
    }

    @AfterClass
    public static void stopFx() {
        Platform.exit();
    }

    @Test(timeout = 60000)
    public void pageThatCannotBeLoadedGivesAnEmptyModel() {
        assertTrue(new DocumentModel(new File(tmp.getRoot(), "missing.html")).getRefMap().isEmpty());
    }

    @Test(timeout = 60000)
    public void updateWaitsForLoadingAndFailedImportsGetNoRow() throws Exception {
        File page = tmp.newFile("page.html");
        Files.writeString(page.toPath(), "<html><body><span class='chem' data-uid='1' data-smiles='Oc1ccccc1'>A</span> "
                + "<span class='chem' data-uid='2' data-smiles='C1CC'>B</span></body></html>");
        DocumentModel model = new DocumentModel(page);
        Molecule ethanol = MolImporter.importMol("CCO", "smiles");
        // The update returns the references it changed, here only 1. It has to wait for the page
        // to load, or there would be no entry to replace.
        assertEquals(List.of("1"), model.updateStructureWithReference("1", ethanol));
        assertSame(ethanol, model.getRefMap().get("1"));

        DocumentSelectionBridge bridge = new DocumentSelectionBridge();
        bridge.addSelectionListener(model);
        bridge.select("2");
        bridge.select("1");
        bridge.stopSelection();
        // The empty task flushes events that the listener queued on the event dispatch thread, so
        // the next assertions see the whole selection.
        SwingUtilities.invokeAndWait(() -> { });
        // Both references are selected and listed as 1, 2 although 2 was selected first, but only
        // 1 gets a strip row because 2's structure did not import.
        assertEquals(List.of("1", "2"), List.copyOf(model.getSelectedReferences()));
        assertEquals(1, model.getListModel().getSize());
    }
}
