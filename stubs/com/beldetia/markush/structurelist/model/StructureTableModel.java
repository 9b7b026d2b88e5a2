/*
 * Stand-in for the structure table model of the maker's Markush library
 * (com.beldetia.markush.structurelist.model), which can't be had.
 */
package com.beldetia.markush.structurelist.model;

import beldetia.struc.Molecule;

import com.beldetia.markush.document.DocumentReferenceUtils;
import com.beldetia.markush.util.MoleculeUtils;
import com.beldetia.search.DuplicateChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The structures of a table, one a row. Column 0 ("Structure") holds the molecule; the calculated
 * columns of the options follow (fixed), then the added columns, whose values are the molecule
 * properties of the column's name. The row selection is a list selection model whose events reach
 * this model's listeners with the model as source.
 */
public class StructureTableModel extends AbstractTableModel {

    public static final String STRUCTURE_COLUMN = "Structure";

    private final StructureTableModelOptions options;
    private final List<Molecule> rows = new ArrayList<>();
    private final Map<String, ColumnType> addedColumns = new LinkedHashMap<>();
    private final ListSelectionModel selectionModel = new DefaultListSelectionModel();
    private final EventListenerList selectionListeners = new EventListenerList();

    public StructureTableModel(StructureTableModelOptions options) {
        this.options = options;
        selectionModel.addListSelectionListener(e -> {
            ListSelectionEvent event = new ListSelectionEvent(this, e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting());
            for (ListSelectionListener l : selectionListeners.getListeners(ListSelectionListener.class)) {
                l.valueChanged(event);
            }
        });
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return 1 + options.getColumns().length + addedColumns.size();
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return STRUCTURE_COLUMN;
        }
        ColumnDescriptor[] fixed = options.getColumns();
        return column <= fixed.length ? fixed[column - 1].getName()
                : new ArrayList<>(addedColumns.keySet()).get(column - 1 - fixed.length);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column == 0) {
            return Molecule.class;
        }
        ColumnDescriptor[] fixed = options.getColumns();
        return column <= fixed.length ? fixed[column - 1].getCalculator().getValueClass()
                : addedColumns.get(getColumnName(column)).getValueClass();
    }

    @Override
    public Object getValueAt(int row, int column) {
        Molecule mol = rows.get(row);
        if (column == 0) {
            return mol;
        }
        ColumnDescriptor[] fixed = options.getColumns();
        return column <= fixed.length ? fixed[column - 1].getCalculator().calculate(mol)
                : mol.getPropertyObject(getColumnName(column));
    }

    /** The structure column and the calculated columns of the options are fixed. */
    public boolean isFixedColumn(String name) {
        if (STRUCTURE_COLUMN.equals(name)) {
            return true;
        }
        for (ColumnDescriptor descriptor : options.getColumns()) {
            if (descriptor.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a column showing the molecule property of the given name. */
    public void addColumn(String name, ColumnType type) {
        addedColumns.put(name, type);
        fireTableStructureChanged();
    }

    /** Removes an added column; fixed columns stay. */
    public void removeColumn(int column) {
        String name = getColumnName(column);
        if (!isFixedColumn(name)) {
            addedColumns.remove(name);
            fireTableStructureChanged();
        }
    }

    public Molecule getMolecule(int row) {
        return rows.get(row);
    }

    /**
     * Appends the structures (compounds only and no duplicates when the options say so).
     *
     * @param select with true the appended rows become the selection
     */
    public void bulkImport(List<Molecule> molecules, boolean select) {
        int first = rows.size();
        for (Molecule mol : molecules) {
            if (options.isCompoundsOnly() && !MoleculeUtils.isCompound(mol)
                    || options.isDuplicateCheckEnabled() && rows.stream().anyMatch(m -> DuplicateChecker.areDuplicates(m, mol))) {
                continue;
            }
            rows.add(mol);
        }
        if (rows.size() > first) {
            fireTableRowsInserted(first, rows.size() - 1);
            if (select) {
                selectionModel.setSelectionInterval(first, rows.size() - 1);
            }
        }
    }

    public void clear() {
        selectionModel.clearSelection();
        rows.clear();
        fireTableDataChanged();
    }

    /** The row selection (a JTable showing this model uses it as its selection model). */
    public ListSelectionModel getListSelectionModel() {
        return selectionModel;
    }

    public void addListSelectionListener(ListSelectionListener l) {
        selectionListeners.add(ListSelectionListener.class, l);
    }

    public void removeListSelectionListener(ListSelectionListener l) {
        selectionListeners.remove(ListSelectionListener.class, l);
    }

    /** The document references of the selected rows' structures. */
    public Collection<String> getSelectionReferences() {
        List<String> refs = new ArrayList<>();
        for (int row = 0; row < rows.size(); row++) {
            String ref = selectionModel.isSelectedIndex(row) ? DocumentReferenceUtils.getReferenceProperty(rows.get(row)) : null;
            if (ref != null) {
                refs.add(ref);
            }
        }
        return refs;
    }
}
