/*
 * Points the NetBeans user directory at an empty temporary folder, adds two names to the user
 * dictionary, and imports one of them as a chemical name using the naming option the utility
 * provides. The imported structure must give the same SMILES as the one that was added.
 */
package com.beldetia.markushsuite.util;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Naming dictionaries: a name added to the user dictionary is then imported by name.
 */
public class CuratorDictionaryUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addedNamesAreImportedByName() throws Exception {
        // With the user directory empty, no dictionary path exists yet and the naming option is an
        // empty string.
        System.setProperty("netbeans.user", tmp.getRoot().getPath());
        assertNull(CuratorDictionaryUtils.getDictionaryPaths(true));
        assertEquals("", CuratorDictionaryUtils.getNamingOption());

        Molecule compound = MolImporter.importMol("OC(=O)c1ccccc1Cl", "smiles");
        CuratorDictionaryUtils.extendDictionary("zorbinic acid", compound);
        // The * atom makes this an R-group fragment, added alongside the whole compound.
        CuratorDictionaryUtils.extendDictionary("zorbyl", MolImporter.importMol("*CC#N", "smiles"));
        // Paths are joined with semicolons; with true the list holds one more path than with
        // false.
        assertEquals(1, CuratorDictionaryUtils.getDictionaryPaths(false).split(";").length);
        assertEquals(2, CuratorDictionaryUtils.getDictionaryPaths(true).split(";").length);

        Molecule named = MolImporter.importMol("zorbinic acid", "name:rgroups,ocr," + CuratorDictionaryUtils.getNamingOption());
        // SMILES exports are compared, so the structures must match, not the Molecule objects.
        assertEquals(MolExporter.exportToFormat(compound, "smiles"), MolExporter.exportToFormat(named, "smiles"));
    }
}
