package com.beldetia.markushsuite.model;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.MarkushEditorModel;
import com.beldetia.markush.editor.model.events.FragmentModelActualChangeEvent;
import com.beldetia.markushsuite.service.AbstractTabColorRegistry;
import com.beldetia.markushsuite.util.FileChooserUtils;
import com.beldetia.markushsuite.util.NbDialogHandler;
import com.beldetia.markushsuite.view.EditorTopComponent;
import com.beldetia.markushsuite.view.MarkushTopComponent;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.cookies.OpenCookie;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Lookup;
import org.openide.util.Mutex;

/**
 * Data object of a Markush structure file: an MDL molfile or RGfile. It holds the fragment model
 * and editor model of the structure, becomes modified when the fragment model changes, saves the
 * file back as an RGfile and opens the product's Markush editor.
 */
@MIMEResolver.ExtensionRegistration(displayName = "Markush structure files",
        mimeType = MarkushDataObject.MIME_TYPE, extension = {"mol", "MOL"}, position = 300)
@DataObject.Registration(mimeType = MarkushDataObject.MIME_TYPE, displayName = "Markush structure", position = 300)
public class MarkushDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "chemical/x-markush-mdl";

    private static final Logger logger = Logger.getLogger(MarkushDataObject.class.getName());

    private final GuiFragmentModel fragmentModel;
    private final MarkushEditorModel model;
    private final SaveCookie saver = new Saver();

    public MarkushDataObject(FileObject file, MultiFileLoader loader) throws IOException {
        super(file, loader);
        Molecule mol = MolImporter.importMol(file.asText(StandardCharsets.UTF_8.name()), "mol");
        RgMolecule markush = mol instanceof RgMolecule ? (RgMolecule) mol : new RgMolecule(mol.getContainer());
        fragmentModel = new GuiFragmentModel(markush, file.canWrite());
        File diskFile = FileUtil.toFile(file);
        fragmentModel.setContextKey(diskFile != null ? diskFile.getAbsolutePath() : file.getPath());
        model = new MarkushEditorModel(fragmentModel);
        fragmentModel.addListener(e -> {
            if (e instanceof FragmentModelActualChangeEvent) {
                setModified(true);
            }
        });
        getCookieSet().add((OpenCookie) this::open);
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }

    public GuiFragmentModel getFragmentModel() {
        return fragmentModel;
    }

    public MarkushEditorModel getModel() {
        return model;
    }

    public String getDisplayName() {
        return getPrimaryFile().getNameExt();
    }

    /**
     * The file name, in bold and marked with a star while there are unsaved changes.
     */
    public String getHtmlDisplayName() {
        String name = getDisplayName().replace("&", "&amp;").replace("<", "&lt;");
        return isModified() ? "<html><b>" + name + " *</b></html>" : "<html>" + name + "</html>";
    }

    /**
     * The save cookie is put into the lookup before the "modified" change is fired, so the
     * listeners find it there.
     */
    @Override
    public void setModified(boolean modified) {
        if (modified) {
            getCookieSet().assign(SaveCookie.class, saver);
        } else {
            getCookieSet().assign(SaveCookie.class);
        }
        super.setModified(modified);
    }

    /**
     * Asks for a file and writes the Markush structure to it in the format of its extension,
     * which the chooser appends from the chosen filter.
     *
     * @param parent the parent of the file chooser
     */
    public void exportToFile(Component parent) {
        RgMolecule markush = fragmentModel.getMarkush();
        FileChooserBuilder builder = FileChooserUtils.newSaveMolFileChooserBuilder(MarkushDataObject.class,
                "Export Markush Structure", "Export", FileUtil.toFile(getPrimaryFile().getParent()), markush);
        File file = FileChooserUtils.showSaveDialog(builder, parent, getPrimaryFile().getName());
        if (file != null) {
            try {
                MolExporter.exportToFile(markush, file, null);
            } catch (IOException e) {
                logger.log(Level.INFO, e.getMessage(), e);
                NbDialogHandler.showErrorMessageDialog("Cannot export the structure: " + e.getMessage(), "Export Error");
            }
        }
    }

    /**
     * Activates the editor already open for this file, or opens a new one with the next tab
     * colour. Runs on the event dispatch thread.
     */
    private void open() {
        Mutex.EVENT.writeAccess(() -> {
            EditorFactory factory = Lookup.getDefault().lookup(EditorFactory.class);
            if (!EditorTopComponent.activateRelatedEditor(this, factory.getEditorClass())) {
                MarkushTopComponent editor = factory.createEditor(this);
                editor.setColor(Lookup.getDefault().lookup(AbstractTabColorRegistry.class).nextColor());
                editor.open();
                editor.requestActive();
            }
        });
    }

    /**
     * Creates the product's concrete Markush editor; the product registers one with
     * {@code @ServiceProvider(service = MarkushDataObject.EditorFactory.class)}.
     */
    public interface EditorFactory {

        /** The exact class of the editors made by {@link #createEditor}. */
        Class<? extends MarkushTopComponent> getEditorClass();

        MarkushTopComponent createEditor(MarkushDataObject dataObject);
    }

    private final class Saver implements SaveCookie {

        @Override
        public void save() throws IOException {
            String text = MolExporter.exportToFormat(fragmentModel.getMarkush(), "mol");
            try (OutputStream out = getPrimaryFile().getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            setModified(false);
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }
}
