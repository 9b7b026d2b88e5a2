/*
 * Stand-in for the ring geometry checker of the maker's chemistry toolkit
 * (beldetia.calculations.clean.fixers.ring), which can't be had. Plain 2D geometry.
 */
package beldetia.calculations.clean.fixers.ring;

import beldetia.calculations.clean.fixers.MoleculeAdapter;

import java.util.Collection;

import org.openscience.cdk.interfaces.IBond;

/**
 * Finds ring bonds whose 2D length is off the expected bond length.
 */
public final class RingChecker {

    private RingChecker() {
    }

    /**
     * @return the ring bonds longer or shorter than bondLength by more than MoleculeAdapter.TOLERANCE of it
     *         (none for a structure without 2D coordinates)
     */
    public static Result<MoleculeAdapter> collectWrongRings(MoleculeAdapter structure, double bondLength) {
        return new Result<>(structure, bondLength,
                structure.collectOffBonds(structure.getCoordinates(), bondLength, true));
    }

    /**
     * The outcome of a check.
     */
    public static class Result<T> {

        private final T structure;
        private final double bondLength;
        private final Collection<IBond> invalidBonds;

        public Result(T structure, double bondLength, Collection<IBond> invalidBonds) {
            this.structure = structure;
            this.bondLength = bondLength;
            this.invalidBonds = invalidBonds;
        }

        public T getStructure() {
            return structure;
        }

        public double getBondLength() {
            return bondLength;
        }

        public Collection<IBond> getInvalidBonds() {
            return invalidBonds;
        }
    }
}
