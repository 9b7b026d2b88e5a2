/*
 * Stand-in for the nesting view of the maker's Markush library, which can't be had: a tree of which
 * R-groups occur in the scaffold and, below each, which R-groups occur in its members.
 */
package com.beldetia.markush.editor.view;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.events.FragmentModelActualChangeEvent;

import java.awt.BorderLayout;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class NestingViewPanel extends JPanel {

    private final GuiFragmentModel model;
    private final JTree tree = new JTree(new DefaultMutableTreeNode());

    public NestingViewPanel(GuiFragmentModel model) {
        super(new BorderLayout());
        this.model = model;
        add(new JScrollPane(tree), BorderLayout.CENTER);
        model.addListener(e -> {
            if (e instanceof FragmentModelActualChangeEvent) {
                rebuild();
            }
        });
        rebuild();
    }

    private void rebuild() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Scaffold");
        addNested(root, rgroupsIn(model.getScaffold()), new TreeSet<>());
        ((DefaultTreeModel) tree.getModel()).setRoot(root);
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    private void addNested(DefaultMutableTreeNode parent, Set<Integer> ids, Set<Integer> path) {
        RgMolecule markush = model.getMarkush();
        for (int id : ids) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(model.getDisplayName(id));
            parent.add(node);
            if (path.add(id)) {
                Set<Integer> nested = new TreeSet<>();
                for (int i = 0; i < markush.getRgroupMemberCount(id); i++) {
                    nested.addAll(rgroupsIn(markush.getRgroupMember(id, i)));
                }
                addNested(node, nested, path);
                path.remove(id);
            }
        }
    }

    private static Set<Integer> rgroupsIn(Molecule mol) {
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; mol != null && i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getRgroup() > 0) {
                ids.add(mol.getAtom(i).getRgroup());
            }
        }
        return ids;
    }
}
