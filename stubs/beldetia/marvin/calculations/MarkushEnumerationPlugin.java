/*
 * Stand-in for the Markush enumeration plugin of the maker's toolkit (beldetia.marvin.calculations),
 * which can't be had. Products are built with CDK: each R-atom of the scaffold is replaced by a
 * member of its R-group, bonded at the member's attachment atom.
 */
package beldetia.marvin.calculations;

import beldetia.enumeration.EnumerationTracker;
import beldetia.enumeration.EnumerationTracker.RgroupOccurrence;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.MolFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.geometry.GeometryUtil;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;

/**
 * Enumerates the structures of a Markush structure. Sequential enumeration gives every combination
 * of R-group members (the last R-atom varying fastest); random enumeration draws distinct
 * combinations at random, up to the maximum structure count. Products rejected by the filter are
 * skipped.
 */
public class MarkushEnumerationPlugin {

    private boolean random;
    private int maxStructureCount = Integer.MAX_VALUE;
    private MolFilter filter = mol -> true;
    private boolean alignScaffold;
    private boolean enumCodeNeeded;
    private RgMolecule markush;

    private final Random randomSource = new Random();
    private List<RgroupOccurrence> occurrences;
    /** Member count of the R-group of each occurrence. */
    private int[] sizes;
    /** The number of combinations, capped at Long.MAX_VALUE. */
    private long total;
    /** The next combination of sequential enumeration, null when done. */
    private int[] odometer;
    private long produced;
    private final Set<String> drawn = new HashSet<>();
    private Molecule next;

    public void setRandomEnumeration() {
        random = true;
    }

    public void setMaxStructureCount(int maxStructureCount) {
        this.maxStructureCount = maxStructureCount;
    }

    /** Homology groups are not known to this stand-in; the setting is ignored. */
    public void setEnumerateHomology(boolean enumerateHomology) {
    }

    public void setFilter(MolFilter filter) {
        this.filter = filter;
    }

    /** With true, the scaffold atoms keep their coordinates; otherwise each product is laid out anew. */
    public void setAlignScaffold(boolean alignScaffold) {
        this.alignScaffold = alignScaffold;
    }

    /** Colouring is not done by this stand-in; the setting is ignored. */
    public void setColoring(int coloring) {
    }

    /** With true, each product carries its enumeration code (see EnumerationTracker). */
    public void setEnumCodeNeeded(boolean enumCodeNeeded) {
        this.enumCodeNeeded = enumCodeNeeded;
    }

    public void setMolecule(RgMolecule markush) {
        this.markush = markush;
    }

    /**
     * Prepares the enumeration.
     *
     * @throws PluginException when an R-atom has no R-group definition, or a member holds R-atoms
     */
    public void run() throws PluginException {
        occurrences = EnumerationTracker.collectOccurrences(markush);
        sizes = new int[occurrences.size()];
        total = 1;
        for (int i = 0; i < sizes.length; i++) {
            int rgroup = occurrences.get(i).getRgroupId();
            sizes[i] = markush.getRgroupMemberCount(rgroup);
            if (sizes[i] == 0) {
                throw new PluginException("R" + rgroup + " has no definition.");
            }
            for (int m = 0; m < sizes[i]; m++) {
                Molecule member = markush.getRgroupMember(rgroup, m);
                for (int a = 0; a < member.getAtomCount(); a++) {
                    if (member.getAtom(a).getRgroup() > 0) {
                        throw new PluginException("Nested R-groups (in R" + rgroup + ") cannot be enumerated.");
                    }
                }
            }
            try {
                total = Math.multiplyExact(total, sizes[i]);
            } catch (ArithmeticException e) {
                total = Long.MAX_VALUE;
            }
        }
        odometer = new int[sizes.length];
        produced = 0;
        drawn.clear();
        next = advance();
    }

    /** The number of structures this enumeration gives (before filtering), capped to int. */
    public int getLimitedStructureCount() {
        long count = random ? Math.min(total, maxStructureCount) : total;
        return (int) Math.min(count, Integer.MAX_VALUE);
    }

    public boolean hasMoreStructures() {
        return next != null;
    }

    public Molecule getNextStructure() {
        Molecule result = next;
        next = advance();
        return result;
    }

    /** The next product accepted by the filter, null when there is none. */
    private Molecule advance() {
        while (true) {
            int[] choice = random ? draw() : step();
            if (choice == null) {
                return null;
            }
            Molecule product = build(choice);
            if (filter == null || filter.accept(product)) {
                produced++;
                return product;
            }
        }
    }

    private int[] step() {
        if (odometer == null) {
            return null;
        }
        int[] choice = odometer.clone();
        int i = sizes.length - 1;
        while (i >= 0 && ++odometer[i] == sizes[i]) {
            odometer[i--] = 0;
        }
        if (i < 0) {
            odometer = null;
        }
        return choice;
    }

    /** A combination not drawn before, or null when enough were given or all were drawn. */
    private int[] draw() {
        if (produced >= maxStructureCount || drawn.size() >= total) {
            return null;
        }
        while (true) {
            int[] choice = new int[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                choice[i] = randomSource.nextInt(sizes[i]);
            }
            if (drawn.add(Arrays.toString(choice))) {
                return choice;
            }
        }
    }

    private Molecule build(int[] choice) {
        IAtomContainer product = Molecule.cloneContainer(markush.getContainer());
        List<IAtom> rAtoms = occurrences.stream().map(o -> product.getAtom(o.getAtomIndex())).collect(Collectors.toList());
        for (int k = 0; k < choice.length; k++) {
            int rgroup = occurrences.get(k).getRgroupId();
            IAtomContainer fragment = Molecule.cloneContainer(markush.getRgroupMember(rgroup, choice[k]).getContainer());
            IAtom attachment = fragment.getAtom(Math.max(0, markush.getAttachmentAtomIndex(rgroup, choice[k])));
            IAtom rAtom = rAtoms.get(k);
            List<IBond> bonds = product.getConnectedBondsList(rAtom);
            if (alignScaffold && !bonds.isEmpty()) {
                place(fragment, attachment, rAtom, bonds.get(0).getOther(rAtom));
            }
            product.add(fragment);
            for (IBond bond : bonds) {
                product.addBond(product.indexOf(bond.getOther(rAtom)), product.indexOf(attachment), bond.getOrder());
                Integer h = attachment.getImplicitHydrogenCount();
                if (h != null) {
                    attachment.setImplicitHydrogenCount(Math.max(0, h - bond.getOrder().numeric()));
                }
            }
            product.removeAtom(rAtom);
        }
        if (!alignScaffold) {
            try {
                new StructureDiagramGenerator().generateCoordinates(product);
            } catch (CDKException e) {
                // the product keeps the coordinates of its parts
            }
        }
        Molecule mol = new Molecule(product);
        if (enumCodeNeeded) {
            mol.setProperty(EnumerationTracker.ENUM_CODE_PROPERTY,
                    Arrays.stream(choice).mapToObj(Integer::toString).collect(Collectors.joining(".")));
        }
        return mol;
    }

    /**
     * Moves the fragment so that its attachment atom takes the R-atom's place, turned to point away
     * from the scaffold.
     */
    private static void place(IAtomContainer fragment, IAtom attachment, IAtom rAtom, IAtom neighbour) {
        if (!GeometryUtil.has2DCoordinates(fragment) || fragment.getAtomCount() > 1 && allAt(fragment, attachment.getPoint2d())) {
            try {
                new StructureDiagramGenerator().generateCoordinates(fragment);
            } catch (CDKException e) {
                return;
            }
        }
        Point2d anchor = attachment.getPoint2d();
        Point2d target = rAtom.getPoint2d();
        Point2d from = neighbour.getPoint2d();
        Point2d centre = GeometryUtil.get2DCenter(fragment);
        double angle = Math.atan2(target.y - from.y, target.x - from.x);
        if (centre.distance(anchor) > 1e-6) {
            angle -= Math.atan2(centre.y - anchor.y, centre.x - anchor.x);
        }
        GeometryUtil.rotate(fragment, anchor, angle);
        GeometryUtil.translate2D(fragment, target.x - anchor.x, target.y - anchor.y);
    }

    private static boolean allAt(IAtomContainer fragment, Point2d p) {
        for (IAtom atom : fragment.atoms()) {
            if (atom.getPoint2d().distance(p) > 1e-6) {
                return false;
            }
        }
        return true;
    }
}
