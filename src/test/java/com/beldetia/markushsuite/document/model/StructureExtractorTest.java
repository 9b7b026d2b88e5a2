/*
 * Loads one annotated page through the document model once for the class and runs the structure
 * extractor over it with various option sets, comparing the references of the molecules it keeps.
 * The page holds three compounds given by SMILES or by name, and one structure with an R-group
 * atom that none of these runs keeps. extract builds a fresh extractor for each call, so the tests
 * only read the shared model. They pin the mass range as inclusive, a similarity score equal to
 * the threshold as kept, and undefined R atoms as removed from a substructure query.
 */
package com.beldetia.markushsuite.document.model;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beldetia.markush.document.DocumentReferenceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Structure extraction from an annotated document (loaded by the document model through JavaFX):
 * non-compounds are always rejected; mass range, similarity and substructure filters keep or reject.
 */
public class StructureExtractorTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** 1 phenol (94.1), 2 benzoic acid (122.1), 3 ethanol by name (46.1), 4 an R-group structure. */
    private static final String PAGE = "<html><body><p>"
            + "<span class='chem' data-uid='1' data-smiles='Oc1ccccc1'>A</span> "
            + "<span class='chem' data-uid='2' data-smiles='OC(=O)c1ccccc1'>B</span> "
            + "<span class='chem' data-uid='3' data-name='ethanol'>ethanol</span> "
            + "<span class='chem' data-uid='4' data-smiles='[R1]c1ccccc1'>C</span>"
            + "</p></body></html>";

    /**
     * Shared by all tests and built in loadDocument after the FX runtime has started.
     */
    private static DocumentModel model;

    @BeforeClass
    public static void loadDocument() throws Exception {
        System.setProperty("netbeans.user", tmp.newFolder("user").getPath());
        Platform.setImplicitExit(false);
        Platform.startup(() -> { });
        File page = tmp.newFile("page.html");
        Files.write(page.toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
        model = new DocumentModel(page);
        // The four references come back in page order; this check fails the setup early if the
        // page did not load.
        assertEquals(Arrays.asList("1", "2", "3", "4"), model.getDistinctReferences());
    }

    @AfterClass
    public static void stopFx() {
        Platform.exit();
    }

    /**
     * process must run before getMolecules; each call makes a new extractor over the shared model.
     */
    private static List<Molecule> extract(StructureExtractorOptions options) {
        StructureExtractor extractor = new StructureExtractor(model, options);
        extractor.process();
        return extractor.getMolecules();
    }

    private static List<String> refs(List<Molecule> molecules) {
        // Maps each kept molecule back to its reference id, in the extractor's order.
        return molecules.stream().map(DocumentReferenceUtils::getReferenceProperty).collect(Collectors.toList());
    }

    @Test(timeout = 120000)
    public void keepsCompoundsWithinTheInclusiveMassRange() {
        // Default options keep the three compounds and drop 4, the R-group structure.
        assertEquals(Arrays.asList("1", "2", "3"), refs(extract(new StructureExtractorOptions())));
        double phenol = model.getRefMap().get("1").getMass();
        // The minimum is phenol's own computed mass, so keeping 1 shows that the lower bound is
        // inclusive; ethanol (46.1) falls below it and benzoic acid (122.1) stays under the
        // maximum of 130.
        assertEquals(Arrays.asList("1", "2"),
                refs(extract(new StructureExtractorOptions().setMinimumMass(phenol).setMaximumMass(130))));
    }

    @Test(timeout = 120000)
    public void similarityKeepsScoresAtOrAboveTheThreshold() throws Exception {
        Molecule query = MolImporter.importMol("Oc1ccccc1", "smiles");
        List<Molecule> kept = extract(new StructureExtractorOptions().setSimilarityFiltering(query));
        assertEquals(Arrays.asList("1", "2"), refs(kept));
        // The query is phenol itself, so its score is 1; each kept molecule carries its score as a
        // Float property.
        assertEquals(1f, (Float) kept.get(0).getPropertyObject(StructureExtractor.SIMILARITY_SCORE_PROPERTY), 1e-6);
        float benzoicAcid = (Float) kept.get(1).getPropertyObject(StructureExtractor.SIMILARITY_SCORE_PROPERTY);
        // Benzoic acid passed the default threshold with a score of at least 0.5 but below 1.
        assertTrue(benzoicAcid >= 0.5f && benzoicAcid < 1f);
        // A threshold 0.01 above benzoic acid's score drops it, while a threshold equal to the
        // score keeps it, so scores are compared with >=.
        assertEquals(Arrays.asList("1"), refs(extract(new StructureExtractorOptions()
                .setSimilarityFiltering(query).setSimilarityThreshold(benzoicAcid + 0.01))));
        assertEquals(Arrays.asList("1", "2"), refs(extract(new StructureExtractorOptions()
                .setSimilarityFiltering(query).setSimilarityThreshold(benzoicAcid))));
    }

    @Test(timeout = 120000)
    public void substructureQueryDropsItsUndefinedRatoms() throws Exception {
        // with R2 removed the query is phenol: the ring atom gets its hydrogen back and stays aromatic
        Molecule query = MolImporter.importMol("[R2]c1ccc(O)cc1", "smiles");
        // Only phenol matches, since benzoic acid has no oxygen on its ring.
        assertEquals(Arrays.asList("1"), refs(extract(new StructureExtractorOptions().setSubstructureFiltering(query))));
    }
}
