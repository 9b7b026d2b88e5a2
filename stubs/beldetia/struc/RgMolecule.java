/*
 * Stand-in for the R-group (Markush) molecule of the maker's chemistry toolkit (beldetia.struc), which
 * can't be had. The root structure (scaffold, with R-atoms labelled "R<n>") is the container of this
 * molecule; each R-group number maps to its member fragments, each with the index of its attachment atom.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.openscience.cdk.interfaces.IAtomContainer;

public class RgMolecule extends Molecule {

    /** R-group number to its members, in R-group number order. */
    private final Map<Integer, List<Member>> rgroups = new TreeMap<>();

    public RgMolecule(IAtomContainer root) {
        super(root);
    }

    /** Adds a member fragment to an R-group; attachmentAtom is the index of the atom that bonds to the R-atom. */
    public void addRgroupMember(int rgroup, Molecule fragment, int attachmentAtom) {
        rgroups.computeIfAbsent(rgroup, k -> new ArrayList<>()).add(new Member(fragment, attachmentAtom));
    }

    /** Removes the i-th member of an R-group. */
    public void removeRgroupMember(int rgroup, int i) {
        rgroups.get(rgroup).remove(i);
    }

    /** The defined R-group numbers, in increasing order. */
    public List<Integer> getRgroupIds() {
        return new ArrayList<>(rgroups.keySet());
    }

    public int getRgroupMemberCount(int rgroup) {
        List<Member> members = rgroups.get(rgroup);
        return members == null ? 0 : members.size();
    }

    public Molecule getRgroupMember(int rgroup, int i) {
        return rgroups.get(rgroup).get(i).fragment;
    }

    public int getAttachmentAtomIndex(int rgroup, int i) {
        return rgroups.get(rgroup).get(i).attachmentAtom;
    }

    /**
     * @return the position of the R-group among the defined ones, -1 when it is not defined
     */
    public int findRgroupIndex(int rgroupNumber) {
        return getRgroupIds().indexOf(rgroupNumber);
    }

    @Override
    public RgMolecule clone() {
        RgMolecule copy = copyPropertiesTo(new RgMolecule(cloneContainer(container)));
        rgroups.forEach((id, members) -> members.forEach(
                m -> copy.addRgroupMember(id, m.fragment.clone(), m.attachmentAtom)));
        return copy;
    }

    private static final class Member {
        final Molecule fragment;
        final int attachmentAtom;

        Member(Molecule fragment, int attachmentAtom) {
            this.fragment = fragment;
            this.attachmentAtom = attachmentAtom;
        }
    }
}
