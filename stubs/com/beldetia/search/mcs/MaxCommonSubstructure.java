/*
 * Stand-in for the maximum common substructure search of the maker's search toolkit (com.beldetia.search.mcs),
 * which can't be had. Only the similarity upper bound is offered, computed from CDK atoms and bonds.
 */
package com.beldetia.search.mcs;

import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Maximum common substructure of a query and a target.
 */
public class MaxCommonSubstructure {

    private Map<String, Integer> query;
    private Map<String, Integer> target;

    private MaxCommonSubstructure() {
    }

    public static MaxCommonSubstructure newInstance() {
        return new MaxCommonSubstructure();
    }

    public void setQuery(Molecule query) {
        this.query = typeCounts(query.getContainer());
    }

    public void setTarget(Molecule target) {
        this.target = typeCounts(target.getContainer());
    }

    /**
     * An upper bound of the Tanimoto similarity (common atoms and bonds over all atoms and bonds) that
     * the maximum common substructure can reach: no common substructure has more atoms or bonds of a
     * type than the smaller of the two counts of that type.
     *
     * @return a value in [0, 1]; 1 for two empty structures
     */
    public float calculateSimilarityUpperBound() {
        int common = 0;
        int total = 0;
        for (Map.Entry<String, Integer> e : query.entrySet()) {
            common += Math.min(e.getValue(), target.getOrDefault(e.getKey(), 0));
            total += e.getValue();
        }
        for (int n : target.values()) {
            total += n;
        }
        int union = total - common;
        return union == 0 ? 1f : (float) common / union;
    }

    /** Counts of atom types (element, aromaticity) and bond types (order or aromaticity, end atom types). */
    private static Map<String, Integer> typeCounts(IAtomContainer container) {
        Map<String, Integer> counts = new HashMap<>();
        for (IAtom atom : container.atoms()) {
            counts.merge(atomType(atom), 1, Integer::sum);
        }
        for (IBond bond : container.bonds()) {
            String a = atomType(bond.getBegin());
            String b = atomType(bond.getEnd());
            String order = bond.isAromatic() ? ":" : String.valueOf(bond.getOrder());
            counts.merge(a.compareTo(b) < 0 ? a + order + b : b + order + a, 1, Integer::sum);
        }
        return counts;
    }

    private static String atomType(IAtom atom) {
        return atom.isAromatic() ? atom.getSymbol().toLowerCase() : atom.getSymbol();
    }
}
