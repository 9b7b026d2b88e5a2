/*
 * README example: the caller's and the host's part of the document curation, behind the licence check.
 * It opens an annotated HTML document in a window holding a DocumentViewer, opens a Markush file
 * through its data object (the Markush editor) and registers the viewer with the editor, so the
 * document's markers follow the editor's selection.
 *
 * Usage: java ... example/DocumentExample.java DOCUMENT.html MARKUSH.mol
 * The document is rewritten in place by CuratorDocumentOpener: the example works on a copy.
 */
import com.beldetia.markushsuite.document.model.CuratorDocumentOpener;
import com.beldetia.markushsuite.document.model.DocumentModel;
import com.beldetia.markushsuite.document.view.DocumentViewer;
import com.beldetia.markushsuite.model.MarkushDataObject;
import com.beldetia.markushsuite.view.MarkushTopComponent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javafx.application.Platform;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

public class DocumentExample {

    public static void main(String[] args) throws Exception {
        File document = File.createTempFile("document", ".html");
        Files.copy(new File(args[0]).toPath(), document.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File markushFile = FileUtil.normalizeFile(new File(args[1]));

        // The host's part: the module installer starts JavaFX after the licence check.
        Platform.setImplicitExit(false);
        Platform.startup(() -> { });

        DocumentModel documentModel = CuratorDocumentOpener.openDocument(document);
        MarkushDataObject dataObject = (MarkushDataObject) DataObject.find(FileUtil.toFileObject(markushFile));
        SwingUtilities.invokeAndWait(() -> {
            DocumentViewer viewer = new DocumentViewer(documentModel, document);
            JFrame frame = new JFrame(args[0]);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(viewer);
            frame.setSize(900, 700);
            frame.setVisible(true);

            dataObject.getLookup().lookup(OpenCookie.class).open();
            for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
                if (tc instanceof MarkushTopComponent && ((MarkushTopComponent) tc).getDataObject() == dataObject) {
                    MarkushTopComponent editor = (MarkushTopComponent) tc;
                    editor.registerViewer(viewer);
                    viewer.register(editor.getFragmentModel());
                }
            }
        });
    }
}
