/*
 * Stand-in for the ring geometry fixer of the maker's chemistry toolkit
 * (beldetia.calculations.clean.fixers.ring), which can't be had. Plain 2D geometry.
 */
package beldetia.calculations.clean.fixers.ring;

import beldetia.calculations.clean.fixers.MoleculeAdapter;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Fixes ring bond lengths: the drawing is scaled to the expected median bond length, then each ring that is
 * still wrong and shares no atom with another ring is redrawn as a regular polygon in place.
 */
public final class RingFixer {

    private RingFixer() {
    }

    /**
     * @return true when the new coordinates bring every ring bond to the expected length
     */
    public static boolean isFixPossible(RingChecker.Result<MoleculeAdapter> result) {
        MoleculeAdapter structure = result.getStructure();
        return structure.collectOffBonds(calculateCorrectCoordinates(result), result.getBondLength(), true).isEmpty();
    }

    /**
     * @return new coordinates, one per atom (index i for atom i)
     */
    public static Point2D[] calculateCorrectCoordinates(RingChecker.Result<MoleculeAdapter> result) {
        MoleculeAdapter structure = result.getStructure();
        double length = result.getBondLength();
        Point2D[] points = structure.scaledCoordinates(length);
        IAtomContainer container = structure.getContainer();
        Iterable<IAtomContainer> rings = Cycles.sssr(container).toRingSet().atomContainers();
        Map<IAtom, Integer> ringCount = new HashMap<>();
        for (IAtomContainer ring : rings) {
            ring.atoms().forEach(a -> ringCount.merge(a, 1, Integer::sum));
        }
        for (IAtomContainer ring : rings) {
            boolean isolated = true;
            boolean off = false;
            for (IAtom atom : ring.atoms()) {
                isolated &= ringCount.get(atom) == 1;
            }
            for (IBond bond : ring.bonds()) {
                off |= structure.isOff(points, bond, length);
            }
            if (isolated && off) {
                redraw(structure, ring, points, length);
            }
        }
        return points;
    }

    /** Places the ring atoms (in ring order) on a regular polygon about their centroid. */
    private static void redraw(MoleculeAdapter structure, IAtomContainer ring, Point2D[] points, double length) {
        int n = ring.getAtomCount();
        int[] idx = new int[n];
        double cx = 0;
        double cy = 0;
        for (int k = 0; k < n; k++) {
            idx[k] = structure.index(ring.getAtom(k));
            cx += points[idx[k]].getX() / n;
            cy += points[idx[k]].getY() / n;
        }
        double area = 0;
        for (int k = 0; k < n; k++) {
            Point2D a = points[idx[k]];
            Point2D b = points[idx[(k + 1) % n]];
            area += a.getX() * b.getY() - b.getX() * a.getY();
        }
        double sign = area < 0 ? -1 : 1;
        double radius = length / (2 * Math.sin(Math.PI / n));
        double start = Math.atan2(points[idx[0]].getY() - cy, points[idx[0]].getX() - cx);
        for (int k = 0; k < n; k++) {
            double angle = start + sign * 2 * Math.PI * k / n;
            points[idx[k]].setLocation(cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
        }
    }
}
