/*
 * Stand-in for the structure importer of the maker's chemistry toolkit (beldetia.formats), which can't be
 * had. SMILES/CXSMILES, MDL molfiles and RGfiles are read by CDK, names by NameImport (OPSIN).
 */
package beldetia.formats;

import beldetia.marvin.io.formats.name.NameImport;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Map;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.RGroupQueryReader;
import org.openscience.cdk.isomorphism.matchers.IRGroup;
import org.openscience.cdk.isomorphism.matchers.IRGroupList;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads structures from text.
 */
public final class MolImporter {

    private MolImporter() {
    }

    /**
     * @param text the structure as text
     * @param format "smiles", "cxsmiles", "mol" (an MDL molfile, or an RGfile which gives an RgMolecule),
     *        "name" or "name:options" (options of NameImport.setOptions)
     * @throws MolFormatException when the text can't be read in the format
     */
    public static Molecule importMol(String text, String format) throws MolFormatException {
        String f = format.trim().toLowerCase(Locale.ROOT);
        if (f.startsWith("name")) {
            NameImport nameImport = new NameImport();
            nameImport.setOptions(format.indexOf(':') < 0 ? "" : format.substring(format.indexOf(':') + 1));
            return nameImport.importName(text);
        }
        switch (f) {
            case "smiles":
            case "cxsmiles":
                return importSmiles(text);
            case "mol":
                return importMdl(text);
            default:
                throw new MolFormatException("Unknown format: " + format);
        }
    }

    /**
     * @return the format of a file name's extension: "smiles" (.smi, .smiles), "cxsmiles" (.cxsmi,
     *         .cxsmiles), "mol" (.mol, .mdl, .rgf), "sdf" (.sdf, .sd), or "" when unknown
     */
    public static String formatOf(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "smi":
            case "smiles":
                return "smiles";
            case "cxsmi":
            case "cxsmiles":
                return "cxsmiles";
            case "mol":
            case "mdl":
            case "rgf":
                return "mol";
            case "sdf":
            case "sd":
                return "sdf";
            default:
                return "";
        }
    }

    /** R-atoms may be written "[R1]", "*" labelled "R1" (CXSMILES "$R1$" or "$_R1$") or "[*:1]". */
    private static Molecule importSmiles(String text) throws MolFormatException {
        try {
            IAtomContainer container = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(text.trim());
            for (IAtom atom : container.atoms()) {
                if (atom instanceof IPseudoAtom && "*".equals(((IPseudoAtom) atom).getLabel()) && atom.getMapIdx() > 0) {
                    ((IPseudoAtom) atom).setLabel("R" + atom.getMapIdx());
                    atom.setMapIdx(0);
                }
            }
            return new Molecule(container);
        } catch (CDKException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    private static Molecule importMdl(String text) throws MolFormatException {
        try {
            if (text.contains("$RGP")) {
                try (RGroupQueryReader reader = new RGroupQueryReader(new StringReader(text))) {
                    RGroupQuery query = reader.read(new RGroupQuery(SilentChemObjectBuilder.getInstance()));
                    RgMolecule mol = new RgMolecule(query.getRootStructure());
                    for (Map.Entry<Integer, IRGroupList> def : query.getRGroupDefinitions().entrySet()) {
                        for (IRGroup member : def.getValue().getRGroups()) {
                            IAtomContainer group = member.getGroup();
                            mol.addRgroupMember(def.getKey(), new Molecule(group),
                                    group.indexOf(member.getFirstAttachmentPoint()));
                        }
                    }
                    return mol;
                }
            }
            try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(text))) {
                return new Molecule(reader.read(SilentChemObjectBuilder.getInstance().newAtomContainer()));
            }
        } catch (CDKException | IOException | RuntimeException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }
}
