/*
 * Stand-in for the structure graph of the maker's chemistry toolkit (beldetia.struc), which can't be had.
 * It holds a CDK atom container; every chemistry operation is handed on to CDK.
 */
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

public class MoleculeGraph {

    protected IAtomContainer container;

    public MoleculeGraph(IAtomContainer container) {
        this.container = container;
    }

    /** The CDK atom container behind this structure (for the other stand-ins). */
    public IAtomContainer getContainer() {
        return container;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    public MolAtom getAtom(int i) {
        return new MolAtom(container.getAtom(i));
    }
}
