/*
 * Stand-in for the structure exporter of the maker's chemistry toolkit (beldetia.formats), which can't be
 * had. SMILES, CXSMILES, MDL molfiles, RGfiles and SDfiles are written by CDK.
 */
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.RGroupQueryWriter;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.isomorphism.matchers.IRGroup;
import org.openscience.cdk.isomorphism.matchers.IRGroupList;
import org.openscience.cdk.isomorphism.matchers.RGroup;
import org.openscience.cdk.isomorphism.matchers.RGroupList;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Writes structures as text or files.
 */
public final class MolExporter {

    private MolExporter() {
    }

    /**
     * @param format "smiles", "cxsmiles" (with coordinates and R-atom labels), "cxsmarts" (written as the
     *        CXSMILES, which the importer reads back), "mol" (an RGfile for an RgMolecule with R-groups,
     *        else an MDL molfile) or "sdf" (molfile with the properties as data fields)
     */
    public static String exportToFormat(Molecule mol, String format) throws IOException {
        try {
            switch (format.toLowerCase(Locale.ROOT)) {
                case "smiles":
                    return smiles(mol, SmiFlavor.Isomeric);
                case "cxsmiles":
                case "cxsmarts":
                    return smiles(mol, SmiFlavor.Isomeric | SmiFlavor.CxSmilesWithCoords);
                case "mol":
                    return mol instanceof RgMolecule && !((RgMolecule) mol).getRgroupIds().isEmpty()
                            ? rgfile((RgMolecule) mol) : molfile(mol);
                case "sdf":
                    return sdfile(mol);
                default:
                    throw new IOException("Unknown format: " + format);
            }
        } catch (CDKException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Writes the structure to a file; a null format is taken from the file name (MolImporter.formatOf).
     */
    public static void exportToFile(Molecule mol, File file, String format) throws IOException {
        String text = exportToFormat(mol, format == null ? MolImporter.formatOf(file.getName()) : format);
        Files.write(file.toPath(), (text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String smiles(Molecule mol, int flavor) throws CDKException {
        try {
            return new SmilesGenerator(flavor).create(mol.getContainer());
        } catch (CDKException e) {
            // aromatic bonds without a Kekulé form
            return new SmilesGenerator(flavor | SmiFlavor.UseAromaticSymbols).create(mol.getContainer());
        }
    }

    private static String molfile(Molecule mol) throws CDKException, IOException {
        StringWriter out = new StringWriter();
        try (MDLV2000Writer writer = new MDLV2000Writer(out)) {
            writer.write(mol.getContainer());
        }
        return out.toString();
    }

    private static String sdfile(Molecule mol) throws CDKException, IOException {
        IAtomContainer container = mol.clone().getContainer();
        // the clone's property map has no order: the data fields are set anew, in the molecule's order
        Map<Object, Object> fields = new LinkedHashMap<>(container.getProperties());
        for (String key : mol.getPropertyKeys()) {
            Object value = mol.getPropertyObject(key);
            fields.put(key, value instanceof Molecule
                    ? exportToFormat((Molecule) value, "cxsmiles") : String.valueOf(value));
        }
        container.setProperties(fields);
        StringWriter out = new StringWriter();
        try (SDFWriter writer = new SDFWriter(out)) {
            writer.write(container);
        }
        return out.toString();
    }

    private static String rgfile(RgMolecule mol) throws CDKException, IOException {
        IAtomContainer root = mol.getContainer();
        RGroupQuery query = new RGroupQuery(root.getBuilder());
        query.setRootStructure(root);
        Map<IAtom, Map<Integer, IBond>> rootAttachments = new HashMap<>();
        for (IAtom atom : root.atoms()) {
            List<IBond> bonds = root.getConnectedBondsList(atom);
            if (new MolAtom(atom).getRgroup() > 0 && !bonds.isEmpty()) {
                Map<Integer, IBond> order = new HashMap<>();
                for (int i = 0; i < bonds.size(); i++) {
                    order.put(i + 1, bonds.get(i));
                }
                rootAttachments.put(atom, order);
            }
        }
        query.setRootAttachmentPoints(rootAttachments);
        Map<Integer, IRGroupList> definitions = new HashMap<>();
        for (int id : mol.getRgroupIds()) {
            RGroupList list = new RGroupList(id);
            List<IRGroup> members = new ArrayList<>();
            for (int i = 0; i < mol.getRgroupMemberCount(id); i++) {
                RGroup member = new RGroup();
                IAtomContainer group = mol.getRgroupMember(id, i).getContainer();
                member.setGroup(group);
                int attachment = mol.getAttachmentAtomIndex(id, i);
                if (attachment >= 0) {
                    member.setFirstAttachmentPoint(group.getAtom(attachment));
                }
                members.add(member);
            }
            list.setRGroups(members);
            list.setOccurrence(">0");
            definitions.put(id, list);
        }
        query.setRGroupDefinitions(definitions);
        StringWriter out = new StringWriter();
        try (RGroupQueryWriter writer = new RGroupQueryWriter(out)) {
            writer.write(query);
        }
        return out.toString();
    }
}
