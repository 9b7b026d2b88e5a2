/*
 * Stand-in for the structure table of the maker's Markush library, which can't be had: a JTable over a
 * StructureTableModel (sharing its selection model) with the molecules drawn as pictures, and the export
 * of its rows with chosen columns to an SD or CSV file.
 */
package com.beldetia.markush.structurelist.view;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.markush.gui.util.DialogHandler;
import com.beldetia.markush.gui.util.MolPrinterFactory;
import com.beldetia.markush.structurelist.model.StructureTableModel;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;

public class StructureTableView extends JTable {

    private final StructureTableModel model;
    private final boolean editable;

    public StructureTableView(StructureTableModel model, boolean editable) {
        super(model);
        this.model = model;
        this.editable = editable;
        setSelectionModel(model.getListSelectionModel());
        setRowHeight(100);
        setDefaultRenderer(Molecule.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
                int width = table.getColumnModel().getColumn(column).getWidth();
                setIcon(new ImageIcon(MolPrinterFactory.getCommonOptions().createImage((Molecule) value,
                        width - 4, table.getRowHeight(row) - 4)));
                setHorizontalAlignment(JLabel.CENTER);
                return this;
            }
        });
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return editable && super.isCellEditable(row, column);
    }

    /** Asks for a file and writes every row: the structure and the named columns, as SDF or CSV. */
    public void exportStructures(List<String> columnNames) {
        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter sdf = new FileNameExtensionFilter("SD file (*.sdf)", "sdf");
        chooser.addChoosableFileFilter(sdf);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV file (*.csv)", "csv"));
        chooser.setFileFilter(sdf);
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        String extension = ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions()[0];
        if (!file.getName().toLowerCase().endsWith("." + extension)) {
            file = new File(file.getPath() + "." + extension);
        }
        try {
            Files.writeString(file.toPath(), export(columnNames, "sdf".equals(extension)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            DialogHandler.showConfirmDialog(this, "Export failed: " + e.getMessage(), "Export",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    String export(List<String> columnNames, boolean sdf) throws IOException {
        List<Integer> columns = new ArrayList<>();
        for (String name : columnNames) {
            for (int c = 0; c < model.getColumnCount(); c++) {
                if (name.equals(model.getColumnName(c))) {
                    columns.add(c);
                }
            }
        }
        StringBuilder out = new StringBuilder();
        if (!sdf) {
            out.append("SMILES");
            for (int c : columns) {
                out.append(',').append(csv(model.getColumnName(c)));
            }
            out.append('\n');
        }
        for (int row = 0; row < model.getRowCount(); row++) {
            Molecule mol = model.getMolecule(row);
            if (sdf) {
                Molecule record = new Molecule(mol.getContainer());
                for (int c : columns) {
                    record.setProperty(model.getColumnName(c), text(model.getValueAt(row, c)));
                }
                out.append(MolExporter.exportToFormat(record, "sdf"));
            } else {
                out.append(csv(MolExporter.exportToFormat(mol, "smiles").trim()));
                for (int c : columns) {
                    out.append(',').append(csv(text(model.getValueAt(row, c))));
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** A cell as text; a molecule (e.g. an R-group column) as SMILES. */
    private static String text(Object value) throws IOException {
        if (value instanceof Molecule) {
            return MolExporter.exportToFormat((Molecule) value, "smiles").trim();
        }
        return value == null ? "" : value.toString();
    }

    private static String csv(String value) {
        return value.matches(".*[,\"\\n].*") ? '"' + value.replace("\"", "\"\"") + '"' : value;
    }
}
