/*
 * Stand-in for the Markush tree of the maker's Markush library, which can't be had: a JTree of the
 * scaffold, its R-groups and their members, drawn as pictures (node width within limits) or as names.
 * Selecting a node selects the fragment in the model; the tree is rebuilt when the model changes.
 */
package com.beldetia.markush.editor.view;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.model.FragmentSelectionModel;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.events.FragmentModelActualChangeEvent;
import com.beldetia.markush.editor.model.events.FragmentModelSelectionEvent;
import com.beldetia.markush.gui.util.MolPrinterFactory;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MarkushTree extends JTree {

    public static final double MIN_NODE_WIDTH = 40;
    public static final double MAX_NODE_WIDTH = 500;

    private final GuiFragmentModel model;
    private double nodeWidth = 120;
    private boolean displayStructures = true;
    private boolean updating;

    public MarkushTree(GuiFragmentModel model) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
        this.model = model;
        setCellRenderer(new Renderer());
        rebuild();
        addTreeSelectionListener(e -> {
            if (!updating && getLastSelectedPathComponent() != null) {
                Fragment f = (Fragment) ((DefaultMutableTreeNode) getLastSelectedPathComponent()).getUserObject();
                model.getSelectionModel().setSelectedFragment(f.rgroupId, f.memberIndex);
            }
        });
        model.addListener(e -> {
            if (e instanceof FragmentModelActualChangeEvent) {
                rebuild();
            } else if (e instanceof FragmentModelSelectionEvent) {
                selectFromModel();
            }
        });
    }

    public boolean isDisplayStructures() {
        return displayStructures;
    }

    public void setDisplayStructures(boolean display) {
        displayStructures = display;
        setCellRenderer(new Renderer());
    }

    public double getNodeWidth() {
        return nodeWidth;
    }

    /** @return false (and nothing changes) when the width is outside the limits */
    public boolean setNodeWidth(double width) {
        if (width < MIN_NODE_WIDTH || width > MAX_NODE_WIDTH) {
            return false;
        }
        nodeWidth = width;
        setCellRenderer(new Renderer());
        return true;
    }

    public void expandAllNodes() {
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    /** Collapses everything below the scaffold, which keeps its R-groups shown. */
    public void collapseAllNodes() {
        for (int i = getRowCount() - 1; i > 0; i--) {
            collapseRow(i);
        }
    }

    private void rebuild() {
        updating = true;
        RgMolecule markush = model.getMarkush();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Fragment(0, -1, model.getScaffold(), "Scaffold"));
        for (int id : model.collectDisplaySortedRgroupIds()) {
            String name = model.getDisplayName(id);
            DefaultMutableTreeNode group = new DefaultMutableTreeNode(new Fragment(id, -1, null, name));
            for (int i = 0; i < markush.getRgroupMemberCount(id); i++) {
                group.add(new DefaultMutableTreeNode(
                        new Fragment(id, i, markush.getRgroupMember(id, i), name + " #" + (i + 1))));
            }
            root.add(group);
        }
        ((DefaultTreeModel) getModel()).setRoot(root);
        expandAllNodes();
        updating = false;
        selectFromModel();
    }

    private void selectFromModel() {
        FragmentSelectionModel selection = model.getSelectionModel();
        updating = true;
        clearSelection();
        Enumeration<?> nodes = ((DefaultMutableTreeNode) getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Fragment f = (Fragment) node.getUserObject();
            if (f.rgroupId == selection.getSelectedRgroupId() && f.memberIndex == selection.getSelectedMemberIndex()) {
                TreePath path = new TreePath(node.getPath());
                setSelectionPath(path);
                scrollPathToVisible(path);
                break;
            }
        }
        updating = false;
    }

    /** A node: the scaffold (R-group 0), an R-group (member -1) or a member. */
    private static final class Fragment {
        final int rgroupId;
        final int memberIndex;
        final Molecule molecule;
        final String name;

        Fragment(int rgroupId, int memberIndex, Molecule molecule, String name) {
            this.rgroupId = rgroupId;
            this.memberIndex = memberIndex;
            this.molecule = molecule;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final class Renderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object f = ((DefaultMutableTreeNode) value).getUserObject();
            Molecule mol = f instanceof Fragment ? ((Fragment) f).molecule : null;
            if (displayStructures && mol != null) {
                int w = (int) nodeWidth;
                setIcon(new ImageIcon(MolPrinterFactory.getCommonOptions().createImage(mol, w, w * 3 / 4)));
                setVerticalTextPosition(CENTER);
                setHorizontalTextPosition(RIGHT);
            } else {
                setIcon(null);
            }
            return this;
        }
    }
}
