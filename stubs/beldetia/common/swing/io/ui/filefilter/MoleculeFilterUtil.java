/*
 * Stand-in for the structure file filters of the maker's common Swing library
 * (beldetia.common.swing.io.ui.filefilter), which can't be had. The filters name the formats that
 * MolImporter and MolExporter handle.
 */
package beldetia.common.swing.io.ui.filefilter;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser filters of structure files.
 */
public final class MoleculeFilterUtil {

    private MoleculeFilterUtil() {
    }

    /**
     * @return the filters of the structure files, all of them together first
     */
    public static Collection<FileFilter> generateImportMoleculeFileFilters() {
        List<FileFilter> filters = new ArrayList<>();
        filters.add(new FileNameExtensionFilter("All structure files",
                "mol", "mdl", "rgf", "sdf", "sd", "smi", "smiles", "cxsmi", "cxsmiles"));
        filters.add(new FileNameExtensionFilter("MDL Molfile, RGfile (*.mol, *.mdl, *.rgf)", "mol", "mdl", "rgf"));
        filters.add(new FileNameExtensionFilter("MDL SDfile (*.sdf, *.sd)", "sdf", "sd"));
        filters.add(new FileNameExtensionFilter("SMILES (*.smi, *.smiles)", "smi", "smiles"));
        filters.add(new FileNameExtensionFilter("CXSMILES (*.cxsmi, *.cxsmiles)", "cxsmi", "cxsmiles"));
        return filters;
    }

    /**
     * @return the filters of the files MolExporter.exportToFile writes (the format follows the extension);
     *         an R-group molecule can be written as an RGfile only
     */
    public static Collection<FileFilter> generateExportFileFilters(Molecule mol) {
        List<FileFilter> filters = new ArrayList<>();
        if (mol instanceof RgMolecule && !((RgMolecule) mol).getRgroupIds().isEmpty()) {
            filters.add(new FileNameExtensionFilter("MDL RGfile (*.rgf, *.mol)", "rgf", "mol"));
            return filters;
        }
        filters.add(new FileNameExtensionFilter("MDL Molfile (*.mol)", "mol"));
        filters.add(new FileNameExtensionFilter("MDL SDfile (*.sdf)", "sdf"));
        filters.add(new FileNameExtensionFilter("SMILES (*.smi)", "smi"));
        filters.add(new FileNameExtensionFilter("CXSMILES (*.cxsmiles)", "cxsmiles"));
        return filters;
    }
}
