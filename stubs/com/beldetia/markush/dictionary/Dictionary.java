/*
 * Stand-in for the naming dictionaries of the maker's Markush library (com.beldetia.markush.dictionary),
 * which can't be had. Each dictionary is a text file of "name<TAB>SMILES" lines under the user
 * directory, as the name importer's "dict=" option reads them.
 */
package com.beldetia.markush.dictionary;

import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The name-to-structure dictionaries: built-in and user ones, for compounds and for fragments.
 */
public enum Dictionary {

    COMPOUND("compound.dict"),
    USER_COMPOUND("user_compound.dict"),
    FRAGMENT("fragment.dict"),
    USER_FRAGMENT("user_fragment.dict");

    /** The folder of the dictionaries under the user directory. */
    public static final String FOLDER = "dictionaries";

    private final String fileName;

    Dictionary(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The dictionary file: under the "netbeans.user" directory when that property is set, else under
     * the user's home.
     */
    public File getInstalledFile() {
        String userDir = System.getProperty("netbeans.user", System.getProperty("user.home"));
        return new File(new File(userDir, FOLDER), fileName);
    }

    /** Creates the dictionary file (empty) unless it exists. */
    public void install() throws IOException {
        File file = getInstalledFile();
        Files.createDirectories(file.getParentFile().toPath());
        if (!file.exists()) {
            Files.createFile(file.toPath());
        }
    }

    /** Appends a name and the structure's SMILES. */
    public void add(String name, Molecule mol) throws IOException {
        install();
        String line = name.replaceAll("[\\t\\r\\n]", " ").trim() + "\t" + MolExporter.exportToFormat(mol, "smiles") + "\n";
        Files.write(getInstalledFile().toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }
}
