/*
 * Stand-in for the structure cleaner of the maker's chemistry toolkit (beldetia.calculations.clean), which
 * can't be had. 2D coordinates come from CDK's structure diagram generator.
 */
package beldetia.calculations.clean;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.layout.StructureDiagramGenerator;

/**
 * Computes coordinates of structures.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Gives the structure (and the members of its R-groups) new 2D coordinates; only dim 2 is offered.
     */
    public static void clean(Molecule mol, int dim) {
        if (dim != 2) {
            throw new UnsupportedOperationException("Only 2D cleaning is offered.");
        }
        if (!mol.isEmpty()) {
            try {
                new StructureDiagramGenerator().generateCoordinates(mol.getContainer());
            } catch (CDKException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        if (mol instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) mol;
            for (int id : rg.getRgroupIds()) {
                for (int i = 0; i < rg.getRgroupMemberCount(id); i++) {
                    clean(rg.getRgroupMember(id, i), dim);
                }
            }
        }
    }
}
