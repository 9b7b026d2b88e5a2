/*
 * Stand-in for the fragment selection model of the maker's Markush library
 * (com.beldetia.markush.editor.model), which can't be had.
 */
package com.beldetia.markush.editor.model;

import beldetia.struc.Molecule;

import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.editor.model.events.FragmentModelSelectionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The selected fragment of a {@link GuiFragmentModel}: the scaffold (R-group id 0), a whole
 * R-group (member index -1) or one R-group member. Each change is told to the model's listeners.
 */
public class FragmentSelectionModel {

    public static final int SCAFFOLD = 0;
    public static final int WHOLE_RGROUP = -1;

    private final GuiFragmentModel model;
    /** -1 = nothing selected. */
    private int rgroupId = -1;
    private int memberIndex = WHOLE_RGROUP;

    FragmentSelectionModel(GuiFragmentModel model) {
        this.model = model;
    }

    public void setSelectedFragment(int rgroupId, int memberIndex) {
        this.rgroupId = rgroupId;
        this.memberIndex = memberIndex;
        model.fireEvent(new FragmentModelSelectionEvent(model));
    }

    public void clearSelection() {
        setSelectedFragment(-1, WHOLE_RGROUP);
    }

    public int getSelectedRgroupId() {
        return rgroupId;
    }

    public int getSelectedMemberIndex() {
        return memberIndex;
    }

    /** The selected fragments: the scaffold, the members of an R-group or one member. */
    public List<Molecule> getSelectedFragments() {
        List<Molecule> fragments = new ArrayList<>();
        if (rgroupId == SCAFFOLD) {
            fragments.add(model.getScaffold());
        } else if (rgroupId > 0) {
            int count = model.getMarkush().getRgroupMemberCount(rgroupId);
            for (int i = 0; i < count; i++) {
                if (memberIndex == WHOLE_RGROUP || memberIndex == i) {
                    fragments.add(model.getMarkush().getRgroupMember(rgroupId, i));
                }
            }
        }
        return fragments;
    }

    /** The document references of the selected fragments. */
    public Collection<String> getSelectionReferences() {
        List<String> refs = new ArrayList<>();
        for (Molecule fragment : getSelectedFragments()) {
            String ref = DocumentReferenceUtils.getReferenceProperty(fragment);
            if (ref != null) {
                refs.add(ref);
            }
        }
        return refs;
    }
}
