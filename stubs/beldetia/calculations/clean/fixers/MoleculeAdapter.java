/*
 * Stand-in for the structure adapter of the geometry fixers of the maker's chemistry toolkit
 * (beldetia.calculations.clean.fixers), which can't be had. Plain 2D geometry over the CDK atoms.
 */
package beldetia.calculations.clean.fixers;

import beldetia.struc.Molecule;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point2d;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * The 2D geometry of a structure, as the checkers and fixers see it; reads the current coordinates.
 */
public class MoleculeAdapter {

    /** A bond is off when its length differs from the expected one by more than this fraction. */
    public static final double TOLERANCE = 0.1;

    private final Molecule molecule;

    public MoleculeAdapter(Molecule molecule) {
        this.molecule = molecule;
    }

    public IAtomContainer getContainer() {
        return molecule.getContainer();
    }

    /** The current 2D coordinates, one per atom, or null when an atom has none. */
    public Point2D[] getCoordinates() {
        Point2D[] points = new Point2D[getContainer().getAtomCount()];
        for (int i = 0; i < points.length; i++) {
            Point2d p = getContainer().getAtom(i).getPoint2d();
            if (p == null) {
                return null;
            }
            points[i] = new Point2D.Double(p.x, p.y);
        }
        return points;
    }

    /** The bonds (ring bonds only, or all) whose length in the given coordinates is off the given length. */
    public List<IBond> collectOffBonds(Point2D[] points, double length, boolean ringBondsOnly) {
        List<IBond> off = new ArrayList<>();
        if (points == null) {
            return off;
        }
        Cycles.markRingAtomsAndBonds(getContainer());
        for (IBond bond : getContainer().bonds()) {
            if ((!ringBondsOnly || bond.isInRing()) && isOff(points, bond, length)) {
                off.add(bond);
            }
        }
        return off;
    }

    public boolean isOff(Point2D[] points, IBond bond, double length) {
        return Math.abs(length(points, bond) - length) > TOLERANCE * length;
    }

    public double length(Point2D[] points, IBond bond) {
        return points[index(bond.getBegin())].distance(points[index(bond.getEnd())]);
    }

    public int index(IAtom atom) {
        return getContainer().indexOf(atom);
    }

    /**
     * The current coordinates scaled about their centroid so that the median bond length becomes the given
     * length (a drawing at another scale is not wrong, only scaled).
     */
    public Point2D[] scaledCoordinates(double length) {
        Point2D[] points = getCoordinates();
        double[] lengths = new double[getContainer().getBondCount()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = length(points, getContainer().getBond(i));
        }
        Arrays.sort(lengths);
        double median = lengths.length == 0 ? 0 : lengths[lengths.length / 2];
        if (median > 0) {
            double cx = 0;
            double cy = 0;
            for (Point2D p : points) {
                cx += p.getX() / points.length;
                cy += p.getY() / points.length;
            }
            double f = length / median;
            for (Point2D p : points) {
                p.setLocation(cx + f * (p.getX() - cx), cy + f * (p.getY() - cy));
            }
        }
        return points;
    }
}
