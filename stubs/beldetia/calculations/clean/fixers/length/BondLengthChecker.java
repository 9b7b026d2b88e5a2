/*
 * Stand-in for the bond length checker of the maker's chemistry toolkit
 * (beldetia.calculations.clean.fixers.length), which can't be had. Plain 2D geometry.
 */
package beldetia.calculations.clean.fixers.length;

import beldetia.calculations.clean.fixers.MoleculeAdapter;
import beldetia.calculations.clean.fixers.ring.RingChecker;

import java.util.Collection;

import org.openscience.cdk.interfaces.IBond;

/**
 * Finds bonds whose 2D length is off the expected bond length.
 */
public final class BondLengthChecker {

    private BondLengthChecker() {
    }

    /**
     * @return the bonds longer or shorter than bondLength by more than MoleculeAdapter.TOLERANCE of it
     *         (none for a structure without 2D coordinates)
     */
    public static Result<MoleculeAdapter> collectWrongConnectionLengths(MoleculeAdapter structure, double bondLength) {
        return new Result<>(structure, bondLength,
                structure.collectOffBonds(structure.getCoordinates(), bondLength, false));
    }

    /**
     * The outcome of a check.
     */
    public static class Result<T> extends RingChecker.Result<T> {

        public Result(T structure, double bondLength, Collection<IBond> invalidBonds) {
            super(structure, bondLength, invalidBonds);
        }
    }
}
