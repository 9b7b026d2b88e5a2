/*
 * Stand-in for the bond length fixer of the maker's chemistry toolkit
 * (beldetia.calculations.clean.fixers.length), which can't be had. Plain 2D geometry.
 */
package beldetia.calculations.clean.fixers.length;

import beldetia.calculations.clean.fixers.MoleculeAdapter;

import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Fixes bond lengths: the drawing is scaled to the expected median bond length, then along each chain bond
 * that is still wrong the smaller side of the structure is moved until the bond has the expected length.
 */
public final class BondLengthFixer {

    private BondLengthFixer() {
    }

    /**
     * @return true when the new coordinates bring every bond to the expected length
     */
    public static boolean isFixPossible(BondLengthChecker.Result<MoleculeAdapter> result) {
        MoleculeAdapter structure = result.getStructure();
        return structure.collectOffBonds(calculateCorrectCoordinates(result), result.getBondLength(), false).isEmpty();
    }

    /**
     * @return new coordinates, one per atom (index i for atom i)
     */
    public static Point2D[] calculateCorrectCoordinates(BondLengthChecker.Result<MoleculeAdapter> result) {
        MoleculeAdapter structure = result.getStructure();
        double length = result.getBondLength();
        Point2D[] points = structure.scaledCoordinates(length);
        for (IBond bond : structure.collectOffBonds(points, length, false)) {
            if (bond.isInRing()) {
                continue;
            }
            Set<IAtom> side = side(structure.getContainer(), bond, bond.getEnd());
            Set<IAtom> other = side(structure.getContainer(), bond, bond.getBegin());
            IAtom moved = side.size() <= other.size() ? bond.getEnd() : bond.getBegin();
            Point2D from = points[structure.index(bond.getOther(moved))];
            Point2D to = points[structure.index(moved)];
            double d = from.distance(to);
            double ux = d == 0 ? 1 : (to.getX() - from.getX()) / d;
            double uy = d == 0 ? 0 : (to.getY() - from.getY()) / d;
            for (IAtom atom : moved == bond.getEnd() ? side : other) {
                Point2D p = points[structure.index(atom)];
                p.setLocation(p.getX() + ux * (length - d), p.getY() + uy * (length - d));
            }
        }
        return points;
    }

    /** The atoms reached from start without crossing the bond. */
    private static Set<IAtom> side(IAtomContainer container, IBond bond, IAtom start) {
        Set<IAtom> seen = new HashSet<>();
        Deque<IAtom> todo = new ArrayDeque<>();
        todo.add(start);
        while (!todo.isEmpty()) {
            IAtom atom = todo.pop();
            if (seen.add(atom)) {
                for (IBond b : container.getConnectedBondsList(atom)) {
                    if (b != bond) {
                        todo.add(b.getOther(atom));
                    }
                }
            }
        }
        return seen;
    }
}
