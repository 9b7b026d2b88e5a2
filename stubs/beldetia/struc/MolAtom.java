/*
 * Stand-in for an atom of the maker's chemistry toolkit (beldetia.struc), which can't be had.
 * It wraps a CDK atom; an R-atom is a CDK pseudo atom labelled "R<n>".
 */
package beldetia.struc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Point2d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IPseudoAtom;

public class MolAtom {

    private static final Pattern RGROUP_LABEL = Pattern.compile("R(\\d+)");

    private final IAtom atom;

    public MolAtom(IAtom atom) {
        this.atom = atom;
    }

    /** The CDK atom behind this atom (for the other stand-ins). */
    public IAtom getCdkAtom() {
        return atom;
    }

    /**
     * @return the R-group number of an R-atom, 0 for any other atom
     */
    public int getRgroup() {
        if (atom instanceof IPseudoAtom) {
            String label = ((IPseudoAtom) atom).getLabel();
            Matcher m = RGROUP_LABEL.matcher(label == null ? "" : label);
            if (m.matches()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return 0;
    }

    public void setXY(double x, double y) {
        atom.setPoint2d(new Point2d(x, y));
    }
}
