/*
 * Stand-in for the valence filter of the maker's chemistry toolkit (beldetia.util), which can't be had.
 * The valence check is handed on to CDK's atom type matcher.
 */
package beldetia.util;

import beldetia.struc.Molecule;

import org.openscience.cdk.atomtype.CDKAtomTypeMatcher;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomType;
import org.openscience.cdk.interfaces.IPseudoAtom;

/**
 * Rejects structures with a valence error: an atom (pseudo atoms aside) whose connections, implicit
 * hydrogens and charge fit no known atom type.
 */
public final class ValenceFilter implements MolFilter {

    public static final ValenceFilter INSTANCE = new ValenceFilter();

    private ValenceFilter() {
    }

    @Override
    public boolean accept(Molecule mol) {
        IAtomContainer container = mol.getContainer();
        CDKAtomTypeMatcher matcher = CDKAtomTypeMatcher.getInstance(container.getBuilder());
        try {
            for (IAtom atom : container.atoms()) {
                if (atom instanceof IPseudoAtom) {
                    continue;
                }
                IAtomType type = matcher.findMatchingAtomType(container, atom);
                if (type == null || "X".equals(type.getAtomTypeName())) {
                    return false;
                }
            }
            return true;
        } catch (CDKException e) {
            return false;
        }
    }
}
