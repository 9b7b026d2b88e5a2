package com.beldetia.markushsuite.util;

import beldetia.struc.Molecule;

import com.beldetia.markush.dictionary.Dictionary;
import com.beldetia.markush.util.MoleculeUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper for dictionary handling. This class is responsible for installing
 * the dictionary files and extending the user dictionaries.
 */
public class CuratorDictionaryUtils {

    private final static Logger logger = Logger.getLogger(CuratorDictionaryUtils.class.getName());

    /**
     * Order sets the order of paths in getDictionaryPaths: compound entries come before fragment
     * entries, built-in before user.
     */
    private static Dictionary[] IMPORT_DICTIONARIES = new Dictionary[]{Dictionary.COMPOUND, Dictionary.USER_COMPOUND, Dictionary.FRAGMENT, Dictionary.USER_FRAGMENT};
    /**
     * Compound-only subset, in the same order as the first two entries of IMPORT_DICTIONARIES.
     */
    private static Dictionary[] IMPORT_COMPOUND_DICTIONARIES = new Dictionary[]{Dictionary.COMPOUND, Dictionary.USER_COMPOUND};

    /**
     * Installs all the dictionary files.
     *
     * @throws IOException if a dictionary could not be installed
     */
    public static void installDictionaries() throws IOException {
        // The first install that throws stops the loop, and the dictionaries after it stay
        // uninstalled.
        for (Dictionary dict : IMPORT_DICTIONARIES) {
            dict.install();
        }
    }

    /**
     * Returns a dictionary path string, containing the locations of the
     * installed dictionaries delimited by semicolon. Compound files are always
     * included, fragment files depend on the value of the given parameter.
     * User dictionaries are also included.
     *
     * @param includeFragments if true, fragment files are included
     * @return a string containing the dictionary paths, or null if there is none
     */
    public static String getDictionaryPaths(boolean includeFragments) {
        Dictionary[] dicts = includeFragments ? IMPORT_DICTIONARIES
                : IMPORT_COMPOUND_DICTIONARIES;
        // Dictionaries whose installed file does not exist are skipped; with two files present the
        // result is "a;b".
        String paths = Arrays.stream(dicts)
                .filter(e -> e.getInstalledFile().exists())
                .map(e -> e.getInstalledFile().getAbsolutePath())
                .collect(Collectors.joining(";"));
        // An empty join means no file exists, and that is reported as null rather than "".
        return paths.isEmpty() ? null : paths;
    }

    /**
     * Builds the naming option, such as "dict=a;b", or "" when no dictionary file exists.
     */
    public static String getNamingOption() {
        String paths = getDictionaryPaths(true);
        return StringUtils.isBlank(paths) ? "" : "dict=" + paths;
    }

    /**
     * Adds a name - molecule pair to the corresponding user dictionary
     * file (compound or fragment).
     *
     * @param name the compound name/id
     * @param mol the molecule
     */
    public static void extendDictionary(String name, Molecule mol) {
        try {
            Dictionary dict = MoleculeUtils.isCompound(mol)
                    ? Dictionary.USER_COMPOUND : Dictionary.USER_FRAGMENT;
            dict.add(name, mol);
        } catch (Exception e) {
            // Any failure, including choosing the dictionary, is only logged as a warning, and the
            // pair is not added.
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

}
