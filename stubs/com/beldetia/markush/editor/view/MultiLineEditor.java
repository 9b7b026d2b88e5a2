/*
 * Stand-in for the fragment editor of the maker's Markush library, which can't be had: one line per
 * R-group with its members as pictures of the node size, filtered by a FragmentFilter. A click selects
 * a member; "Remove" (popup or Delete key) removes it through the model, the one plain change offered.
 */
package com.beldetia.markush.editor.view;

import beldetia.struc.RgMolecule;

import com.beldetia.markush.editor.model.FragmentSelectionModel;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.editor.model.events.FragmentModelActualChangeEvent;
import com.beldetia.markush.gui.util.MolPrinterFactory;
import com.beldetia.markush.view.ZoomableScrollPane;
import com.beldetia.markush.view.ZoomableScrollPane.Zoom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class MultiLineEditor extends JPanel {

    /** Which R-groups the editor lists. */
    public enum FragmentFilter {
        SHOW_ALL("Show all fragments"),
        SHOW_SELECTED_RGROUP("Show the selected R-group only"),
        HIDE_ALL("Hide all fragments");

        private final String label;

        FragmentFilter(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        /** One radio item per filter, the editor's current one selected; choosing one sets it. */
        public static <T extends JMenuItem> List<T> createButtons(MultiLineEditor editor, Function<String, T> factory) {
            List<T> buttons = new ArrayList<>();
            ButtonGroup group = new ButtonGroup();
            for (FragmentFilter filter : values()) {
                T button = factory.apply(filter.label);
                button.setSelected(editor.getFragmentFilter() == filter);
                button.addActionListener(e -> editor.setFragmentFilter(filter));
                group.add(button);
                buttons.add(button);
            }
            return buttons;
        }
    }

    private final GuiFragmentModel model;
    private final JPanel lines = new JPanel();
    private final ZoomableScrollPane scrollPane;
    private FragmentFilter fragmentFilter = FragmentFilter.SHOW_ALL;
    private int nodeSize = 100;

    public MultiLineEditor(GuiFragmentModel model) {
        super(new BorderLayout());
        this.model = model;
        lines.setLayout(new BoxLayout(lines, BoxLayout.Y_AXIS));
        lines.setBackground(Color.WHITE);
        scrollPane = new ZoomableScrollPane(lines);
        add(scrollPane, BorderLayout.CENTER);
        setFocusable(true);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "remove");
        getActionMap().put("remove", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeSelectedMember();
            }
        });
        model.addListener(e -> {
            if (e instanceof FragmentModelActualChangeEvent || fragmentFilter == FragmentFilter.SHOW_SELECTED_RGROUP) {
                rebuild();
            } else {
                repaint();
            }
        });
        rebuild();
    }

    public void setZoomHandler(Consumer<Zoom> handler) {
        scrollPane.setZoomHandler(handler);
    }

    public FragmentFilter getFragmentFilter() {
        return fragmentFilter;
    }

    public void setFragmentFilter(FragmentFilter filter) {
        FragmentFilter old = fragmentFilter;
        fragmentFilter = filter;
        rebuild();
        firePropertyChange("fragmentFilter", old, filter);
    }

    public int getNodeSize() {
        return nodeSize;
    }

    public void setNodeSize(int size) {
        nodeSize = Math.max(20, size);
        rebuild();
    }

    private void rebuild() {
        lines.removeAll();
        RgMolecule markush = model.getMarkush();
        int selectedGroup = model.getSelectionModel().getSelectedRgroupId();
        for (int id : model.collectDisplaySortedRgroupIds()) {
            if (fragmentFilter == FragmentFilter.HIDE_ALL
                    || fragmentFilter == FragmentFilter.SHOW_SELECTED_RGROUP && id != selectedGroup) {
                continue;
            }
            JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT));
            line.setOpaque(false);
            JLabel name = new JLabel(model.getDisplayName(id) + ":");
            name.setPreferredSize(new Dimension(40, nodeSize));
            line.add(name);
            for (int i = 0; i < markush.getRgroupMemberCount(id); i++) {
                line.add(new MemberCell(id, i));
            }
            line.setAlignmentX(LEFT_ALIGNMENT);
            line.setMaximumSize(new Dimension(Integer.MAX_VALUE, line.getPreferredSize().height));
            lines.add(line);
        }
        lines.add(Box.createVerticalGlue());
        lines.revalidate();
        lines.repaint();
    }

    private void removeSelectedMember() {
        FragmentSelectionModel selection = model.getSelectionModel();
        if (model.isEditable() && selection.getSelectedRgroupId() > 0 && selection.getSelectedMemberIndex() >= 0) {
            model.removeRgroupMember(selection.getSelectedRgroupId(), selection.getSelectedMemberIndex());
        }
    }

    /** A member of an R-group drawn with the common printer; framed when selected. */
    private final class MemberCell extends JComponent {
        final int rgroupId;
        final int index;

        MemberCell(int rgroupId, int index) {
            this.rgroupId = rgroupId;
            this.index = index;
            setPreferredSize(new Dimension(nodeSize, nodeSize));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    MultiLineEditor.this.requestFocusInWindow();
                    model.getSelectionModel().setSelectedFragment(rgroupId, index);
                    popup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    popup(e);
                }
            });
        }

        private void popup(MouseEvent e) {
            if (e.isPopupTrigger() && model.isEditable()) {
                JPopupMenu menu = new JPopupMenu();
                menu.add("Remove").addActionListener(a -> model.removeRgroupMember(rgroupId, index));
                menu.show(this, e.getX(), e.getY());
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            RgMolecule markush = model.getMarkush();
            if (index < markush.getRgroupMemberCount(rgroupId)) {
                MolPrinterFactory.getCommonOptions().paint(g, markush.getRgroupMember(rgroupId, index), getWidth(), getHeight());
            }
            FragmentSelectionModel selection = model.getSelectionModel();
            boolean selected = selection.getSelectedRgroupId() == rgroupId
                    && (selection.getSelectedMemberIndex() == index || selection.getSelectedMemberIndex() < 0);
            g.setColor(selected ? Color.BLUE : Color.LIGHT_GRAY);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            if (selected) {
                g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
            }
        }
    }
}
