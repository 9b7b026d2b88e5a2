package com.beldetia.markushsuite.document.view;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.document.ReferenceLinkingSupport;
import com.beldetia.markushsuite.document.js.ReferenceLinkingService;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.beldetia.markushsuite.util.CuratorDictionaryUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes the text selected in the page of a document viewer a structure annotation, either with the
 * structure of a fixed name (FixNameDialog) or linked to the structure of another component. The
 * page is read and changed on the JavaFX thread, the document model and the dialogs are used on
 * the Swing thread; both methods are called on the Swing thread and return at once.
 */
public final class ReferenceLinkingUtil {

    private static final Logger logger = Logger.getLogger(ReferenceLinkingUtil.class.getName());

    private ReferenceLinkingUtil() {
    }

    /**
     * Opens FixNameDialog on the selected text. On OK the selection becomes an annotation of the
     * imported structure in the page, the document model and the file. Annotation mode ends either way.
     */
    public static void fixSelected(DocumentViewer viewer) {
        Platform.runLater(() -> {
            String text = viewer.getReferenceLinkingService().getSelection();
            SwingUtilities.invokeLater(() -> {
                FixNameDialog dialog = new FixNameDialog(text);
                dialog.setLocationRelativeTo(viewer);
                dialog.setVisible(true);
                Molecule mol = dialog.getMolecule();
                if (mol == null) {
                    viewer.exitAnnotationMode();
                } else {
                    Platform.runLater(() -> annotate(viewer, "", mol, linked -> {}));
                }
            });
        });
    }

    /**
     * Links the selected text to the structure of the component: the text becomes an annotation of
     * that structure, and the component is given the structure's references, the new one included.
     * With addToDictionary the text and the structure are added to the user dictionary.
     */
    public static void link(DocumentViewer viewer, ReferenceLinkingSupport component, boolean addToDictionary) {
        Molecule mol = component.getLinkTarget();
        if (mol == null) {
            viewer.exitAnnotationMode();
            return;
        }
        String references = StringUtils.defaultString(DocumentReferenceUtils.getReferenceProperty(mol));
        Platform.runLater(() -> {
            String text = viewer.getReferenceLinkingService().getSelection();
            annotate(viewer, references, mol, linked -> {
                component.setLinkedReferences(linked);
                if (addToDictionary) {
                    CuratorDictionaryUtils.extendDictionary(text, mol);
                }
            });
        });
    }

    /**
     * Runs on the JavaFX thread: the selection replaces the annotations it conflicts with and becomes
     * a new annotation of the structure; then, on the Swing thread, the model follows, annotation mode
     * ends, the document is saved and onLinked gets the references (the given ones and the new uid).
     */
    private static void annotate(DocumentViewer viewer, String references, Molecule mol, Consumer<String> onLinked) {
        String smiles;
        try {
            smiles = MolExporter.exportToFormat(mol, "cxsmiles");
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            SwingUtilities.invokeLater(viewer::exitAnnotationMode);
            return;
        }
        ReferenceLinkingService service = viewer.getReferenceLinkingService();
        List<String> conflicts = Arrays.asList(StringUtils.split(service.getConflictingReferences(), ','));
        String linked = service.link(references);
        String uid = linked.substring(linked.lastIndexOf(',') + 1);
        service.updateMoleculeWithReferences(uid, smiles);
        SwingUtilities.invokeLater(() -> {
            DocumentModel model = viewer.getDocumentModel();
            model.removeAnnotations(conflicts);
            model.addStructure(mol.clone(), uid);
            viewer.exitAnnotationMode();
            viewer.save();
            onLinked.accept(linked);
        });
    }
}
