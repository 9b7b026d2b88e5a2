/*
 * Stand-in for the enumeration tracker of the maker's toolkit (beldetia.enumeration), which can't be
 * had. It reads the enumeration code that MarkushEnumerationPlugin stores on each product.
 */
package beldetia.enumeration;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Tells which R-group member each R-atom occurrence of a Markush structure got in an enumerated
 * product. The enumeration code is the chosen member index of each occurrence, in occurrence order,
 * joined by ".".
 */
public class EnumerationTracker {

    /** The product property holding the enumeration code. */
    public static final String ENUM_CODE_PROPERTY = "Enumeration code";

    private final RgMolecule markush;
    private final List<RgroupOccurrence> occurrences;

    public EnumerationTracker(RgMolecule markush) {
        this.markush = markush;
        this.occurrences = collectOccurrences(markush);
    }

    /**
     * The R-atoms of the scaffold in atom order; each R-group's occurrences are numbered from 1.
     */
    public static List<RgroupOccurrence> collectOccurrences(RgMolecule markush) {
        List<int[]> found = new ArrayList<>();
        Map<Integer, Integer> counts = new HashMap<>();
        for (int i = 0; i < markush.getAtomCount(); i++) {
            int rgroup = markush.getAtom(i).getRgroup();
            if (rgroup > 0) {
                found.add(new int[] {rgroup, counts.merge(rgroup, 1, Integer::sum), i});
            }
        }
        List<RgroupOccurrence> result = new ArrayList<>();
        for (int[] f : found) {
            result.add(new RgroupOccurrence(f[0], f[1], f[2], counts.get(f[0]) > 1));
        }
        return result;
    }

    /** The R-atom occurrences of the scaffold (a new list each time). */
    public List<RgroupOccurrence> getRgroupOccurrences() {
        return new ArrayList<>(occurrences);
    }

    /**
     * @return the R-group member chosen for each occurrence in the product, empty when the product
     *         has no enumeration code
     */
    public Map<RgroupOccurrence, Molecule> getRgroupMap(Molecule product) {
        String code = product.getProperty(ENUM_CODE_PROPERTY);
        if (code == null) {
            return Collections.emptyMap();
        }
        String[] indices = code.split("\\.");
        Map<RgroupOccurrence, Molecule> map = new LinkedHashMap<>();
        for (int i = 0; i < occurrences.size(); i++) {
            RgroupOccurrence o = occurrences.get(i);
            map.put(o, markush.getRgroupMember(o.getRgroupId(), Integer.parseInt(indices[i])));
        }
        return map;
    }

    public void clearEnumCode(Molecule product) {
        product.setPropertyObject(ENUM_CODE_PROPERTY, null);
    }

    /** One R-atom of the scaffold: its R-group and its number among that R-group's R-atoms. */
    public static class RgroupOccurrence {

        private final int rgroupId;
        private final int index;
        private final int atomIndex;
        private final boolean indexed;

        RgroupOccurrence(int rgroupId, int index, int atomIndex, boolean indexed) {
            this.rgroupId = rgroupId;
            this.index = index;
            this.atomIndex = atomIndex;
            this.indexed = indexed;
        }

        public int getRgroupId() {
            return rgroupId;
        }

        /** The number of this occurrence among those of its R-group, from 1. */
        public int getIndex() {
            return index;
        }

        /** The index of the R-atom in the scaffold. */
        public int getAtomIndex() {
            return atomIndex;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RgroupOccurrence && ((RgroupOccurrence) o).rgroupId == rgroupId
                    && ((RgroupOccurrence) o).index == index;
        }

        @Override
        public int hashCode() {
            return Objects.hash(rgroupId, index);
        }

        /** "R1" for an R-group that occurs once, "R1(2)" for the second of several. */
        @Override
        public String toString() {
            return indexed ? "R" + rgroupId + "(" + index + ")" : "R" + rgroupId;
        }
    }
}
