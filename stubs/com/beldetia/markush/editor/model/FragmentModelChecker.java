/*
 * Stand-in for the Markush structure checker of the maker's Markush library
 * (com.beldetia.markush.editor.model), which can't be had. Valences are checked by the chemistry
 * stand-ins (CDK atom types).
 */
package com.beldetia.markush.editor.model;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.ValenceFilter;

import com.beldetia.markush.editor.model.events.FragmentModelActualChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;

/**
 * Records the problems of a fragment model: R-atoms whose R-group has no member, and valence errors
 * of the scaffold and of the members (each checked as bonded at its attachment atom). The list is
 * refreshed on each change of the model.
 */
public class FragmentModelChecker {

    private final GuiFragmentModel model;
    private volatile List<String> problems = Collections.emptyList();

    private FragmentModelChecker(GuiFragmentModel model) {
        this.model = model;
    }

    /** The checker of the model, made and attached to it on the first call. */
    public static synchronized FragmentModelChecker create(GuiFragmentModel model) {
        if (model.getChecker() == null) {
            FragmentModelChecker checker = new FragmentModelChecker(model);
            model.setChecker(checker);
            model.addListener(e -> {
                if (e instanceof FragmentModelActualChangeEvent) {
                    checker.check();
                }
            });
            checker.check();
        }
        return model.getChecker();
    }

    /** The problems found at the last change, e.g. "R2 member 3: valence error". */
    public List<String> getProblems() {
        return problems;
    }

    private void check() {
        List<String> found = new ArrayList<>();
        RgMolecule markush = model.getMarkush();
        if (!ValenceFilter.INSTANCE.accept(model.getScaffold())) {
            found.add("Scaffold: valence error");
        }
        for (int id : model.collectDisplaySortedRgroupIds()) {
            int count = markush.getRgroupMemberCount(id);
            if (count == 0) {
                found.add(model.getDisplayName(id) + ": no definition");
            }
            for (int i = 0; i < count; i++) {
                if (!ValenceFilter.INSTANCE.accept(attached(markush.getRgroupMember(id, i), markush.getAttachmentAtomIndex(id, i)))) {
                    found.add(model.getDisplayName(id) + " member " + (i + 1) + ": valence error");
                }
            }
        }
        problems = Collections.unmodifiableList(found);
    }

    /** A copy of the member with an R-atom bonded to its attachment atom, which gives up one hydrogen. */
    private static Molecule attached(Molecule member, int attachmentIndex) {
        Molecule copy = member.clone();
        IAtomContainer container = copy.getContainer();
        if (container.isEmpty()) {
            return copy;
        }
        IAtom attachment = container.getAtom(Math.max(0, attachmentIndex));
        IPseudoAtom rAtom = container.getBuilder().newInstance(IPseudoAtom.class, "R");
        rAtom.setImplicitHydrogenCount(0);
        container.addAtom(rAtom);
        container.addBond(container.indexOf(attachment), container.indexOf(rAtom), IBond.Order.SINGLE);
        Integer h = attachment.getImplicitHydrogenCount();
        if (h != null && h > 0) {
            attachment.setImplicitHydrogenCount(h - 1);
        }
        return copy;
    }
}
