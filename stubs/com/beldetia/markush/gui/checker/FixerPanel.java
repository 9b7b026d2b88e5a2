/*
 * Stand-in for the checker panel of the maker's Markush library, which can't be had: it lists the
 * problems of a Markush model (found by FragmentModelChecker) or of a structure table (rows with
 * valence errors), refreshed on each change.
 */
package com.beldetia.markush.gui.checker;

import beldetia.util.ValenceFilter;

import com.beldetia.markush.editor.model.FragmentModelChecker;
import com.beldetia.markush.editor.model.FragmentModelListener;
import com.beldetia.markush.editor.model.GuiFragmentModel;
import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

public class FixerPanel extends JPanel {

    private final DefaultListModel<String> problems = new DefaultListModel<>();
    private final JLabel status = new JLabel();
    private Runnable detach = () -> { };

    public FixerPanel() {
        super(new BorderLayout());
        add(status, BorderLayout.NORTH);
        add(new JScrollPane(new JList<>(problems)), BorderLayout.CENTER);
        clear();
    }

    public void setModel(GuiFragmentModel model) {
        FragmentModelChecker checker = FragmentModelChecker.create(model);
        Supplier<List<String>> source = checker::getProblems;
        FragmentModelListener listener = e -> SwingUtilities.invokeLater(() -> show(source.get()));
        attach(() -> model.removeListener(listener));
        model.addListener(listener);
        show(source.get());
    }

    public void setModel(StructureTableModel model) {
        Supplier<List<String>> source = () -> {
            List<String> found = new ArrayList<>();
            for (int row = 0; row < model.getRowCount(); row++) {
                if (!ValenceFilter.INSTANCE.accept(model.getMolecule(row))) {
                    found.add("Row " + (row + 1) + ": valence error");
                }
            }
            return found;
        };
        TableModelListener listener = e -> show(source.get());
        attach(() -> model.removeTableModelListener(listener));
        model.addTableModelListener(listener);
        show(source.get());
    }

    /** Forgets the model and empties the list. */
    public void clear() {
        attach(() -> { });
        problems.clear();
        status.setText("Nothing to check");
    }

    private void attach(Runnable newDetach) {
        detach.run();
        detach = newDetach;
    }

    private void show(List<String> found) {
        problems.clear();
        found.forEach(problems::addElement);
        status.setText(found.isEmpty() ? "No problems found" : found.size() + " problem(s)");
    }
}
