package com.beldetia.markushsuite.util;

import beldetia.common.swing.io.ui.filefilter.MoleculeFilterUtil;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.openide.filesystems.FileChooserBuilder;

public class FileChooserUtils {

    /**
     * On Windows the Documents folder under home is used if it exists, otherwise plain home. This
     * is evaluated once, at class load.
     */
    public static final String USER_HOME = SystemUtils.IS_OS_WINDOWS && new File(SystemUtils.USER_HOME, "Documents").exists()
            ? new File(SystemUtils.USER_HOME, "Documents").getAbsolutePath()
            : SystemUtils.USER_HOME;

    /**
     * Returns the FileChooserBuilder for a folder chooser with configuration.
     *
     * @param clazz the caller class
     * @param title dialog title
     * @param approveText approve button text
     * @param startDir starting directory
     * @return the file chooser builder
     */
    public static FileChooserBuilder newFolderChooserBuilder(Class<?> clazz, String title, String approveText, File startDir) {
        FileChooserBuilder fcBuilder = newBasicFileChooser(clazz, title, approveText, startDir);
        // The directory restriction comes from setDirectoriesOnly. The "Folders" filter accepts
        // everything and only supplies the label.
        fcBuilder.setDirectoriesOnly(true);
        fcBuilder.setFileFilter(new AllFilesFilter("Folders"));
        return fcBuilder;
    }

    /**
     * @see #newFileChooserBuilder(java.lang.Class, java.lang.String,
     * java.lang.String, java.io.File, java.util.Collection, boolean)
     *
     * Uses default `true` argument for addAllFilesFilter (filter will be added)
     */
    public static FileChooserBuilder newFileChooserBuilder(Class<?> clazz, String title, String approveText,
            File startDir, Collection<FileFilter> filters) {
        return newFileChooserBuilder(clazz, title, approveText, startDir, filters, true);
    }

    /**
     * Returns the FileChooserBuilder for a file chooser with configuration.
     *
     * @param clazz the caller class
     * @param title dialog title
     * @param approveText approve button text
     * @param startDir starting directory
     * @param filters collection of wanted file filters
     * @param addAllFilesFilter adds the "All files" filter
     * @return the file chooser builder
     */
    public static FileChooserBuilder newFileChooserBuilder(Class<?> clazz, String title, String approveText,
            File startDir, Collection<FileFilter> filters, boolean addAllFilesFilter) {
        FileChooserBuilder fcBuilder = newBasicFileChooser(clazz, title, approveText, startDir);
        fcBuilder.setFilesOnly(true);
        // Filters are added in collection order and the collection must not be null. The optional
        // "All files" entry always comes last.
        filters.forEach((filter) -> fcBuilder.addFileFilter(filter));
        if (addAllFilesFilter) {
            fcBuilder.addFileFilter(new AllFilesFilter("All files"));
        }
        return fcBuilder;
    }

    /**
     * Returns an open mol file chooser.
     *
     * @param clazz the caller class
     * @param title dialog title
     * @param approveText approve button text
     * @param startDir starting directory
     * @return the file chooser builder
     */
    public static FileChooserBuilder newOpenMolFileChooserBuilder(Class<?> clazz, String title, String approveText,
            File startDir) {
        return newFileChooserBuilder(clazz, title, approveText, startDir,
                MoleculeFilterUtil.generateImportMoleculeFileFilters());
    }

    /**
     * Returns a save mol file chooser.
     *
     * @param clazz the caller class
     * @param title dialog title
     * @param approveText approve button text
     * @param startDir starting directory
     * @param mol the molecule instance (used for generating filters)
     * @return the file chooser builder
     */
    public static FileChooserBuilder newSaveMolFileChooserBuilder(Class<?> clazz, String title, String approveText,
            File startDir, Molecule mol) {
        // Without the catch-all filter, the selected filter is one of the export filters. When
        // that filter is a FileNameExtensionFilter, an extension-less name gets its first
        // extension appended on save.
        return newFileChooserBuilder(clazz, title, approveText, startDir,
                MoleculeFilterUtil.generateExportFileFilters(mol), false);
    }

    /**
     * Shows the open dialog for file chooser builder with user specific settings,
     * returns the selected path or null.
     *
     * @param fcBuilder
     * @param dialogParent
     * @return the selected file or null
     */
    public static File showOpenDialog(FileChooserBuilder fcBuilder, Component dialogParent) {
        JFileChooser fc = fcBuilder.createFileChooser();
        int result = fc.showOpenDialog(dialogParent);
        // Cancel or error both give null.
        return result == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }

    /**
     * Shows the open dialog for file chooser builder with user specific settings,
     * returns the selected paths as array or null.
     *
     * @param fcBuilder
     * @param dialogParent
     * @return the selected files or null
     */
    public static File[] showMultipleOpenDialog(FileChooserBuilder fcBuilder, Component dialogParent) {
        JFileChooser fc = fcBuilder.createFileChooser();
        fc.setMultiSelectionEnabled(true);
        int result = fc.showOpenDialog(dialogParent);
        if (result == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            // An approved selection never returns null, at worst an empty array, so null means
            // only that the dialog was not approved.
            return files == null ? new File[0] : files;
        }
        return null;
    }

    /**
     * Shows the save dialog for file chooser builder with user specific settings,
     * returns the selected path or null.
     *
     * @param fcBuilder
     * @param dialogParent
     * @return the selected path or null
     */
    public static File showSaveDialog(FileChooserBuilder fcBuilder, Component dialogParent) {
        return showSaveDialog(fcBuilder, dialogParent, null);
    }

    /**
     * Shows the save dialog for file chooser builder with user specific settings,
     * using the specified initial file name. Returns the selected path or null.
     *
     * @param fcBuilder
     * @param dialogParent parent component for locating the dialog
     * @param defaultFileName initial file name
     * @return the selected path or null
     */
    public static File showSaveDialog(FileChooserBuilder fcBuilder, Component dialogParent, String defaultFileName) {
        JFileChooser fc = fcBuilder.createFileChooser();
        // With null, the chooser's own default selection is kept.
        if (defaultFileName != null) {
            fc.setSelectedFile(new File(defaultFileName));
        }
        int result = fc.showSaveDialog(dialogParent);
        return result == JFileChooser.APPROVE_OPTION ? getSelectedFileWithExtension(fc) : null;
    }

    /**
     * Appends the first extension of the selected filter to a name that has none: "out" with a
     * filter listing mol and sdf becomes "out.mol". A name with any extension, or a filter that is
     * not a FileNameExtensionFilter, leaves the file unchanged.
     */
    private static File getSelectedFileWithExtension(JFileChooser fc) {
        File file = fc.getSelectedFile();

        // append the first extension of the selected filter if the file has none
        if (StringUtils.isEmpty(FilenameUtils.getExtension(file.getAbsolutePath()))
                && fc.getFileFilter() instanceof FileNameExtensionFilter) {
            file = new File(String.format("%s.%s", file.getAbsolutePath(),
                    ((FileNameExtensionFilter) fc.getFileFilter()).getExtensions()[0]));
        }
        return file;
    }

    /**
     * Returns a basic file chooser builder with user specific settings and it's default configuration.
     *
     * @param clazz the caller class
     * @param title dialog title
     * @param approveText approve button text
     * @param startDir starting directory
     * @return the basic file chooser builder
     */
    private static FileChooserBuilder newBasicFileChooser(Class<?> clazz, String title, String approveText,
            File startDir) {
        FileChooserBuilder fcBuilder = new FileChooserBuilder(clazz);
        fcBuilder.setTitle(title);
        fcBuilder.setApproveText(approveText);
        // Only an existing start directory is forced. A null or missing one falls back to
        // USER_HOME as the default without forcing it.
        if (startDir != null && startDir.exists()) {
            fcBuilder.setDefaultWorkingDirectory(startDir);
            fcBuilder.forceUseOfDefaultWorkingDirectory(true);
        } else {
            fcBuilder.setDefaultWorkingDirectory(new File(USER_HOME));
        }
        fcBuilder.setFileHiding(true);
        // Swing's built-in accept-all filter is disabled, so AllFilesFilter is the only catch-all
        // and is added only where wanted.
        fcBuilder.setAcceptAllFileFilterUsed(false);
        return fcBuilder;
    }

    /**
     * Accepts every file; instances differ only in the description shown in the filter list.
     */
    private static class AllFilesFilter extends FileFilter {

        String description;

        public AllFilesFilter(String description) {
            this.description = description;
        }

        @Override
        public boolean accept(File file) {
            return true;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
