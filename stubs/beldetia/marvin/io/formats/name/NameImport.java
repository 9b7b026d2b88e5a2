/*
 * Stand-in for the name importer of the maker's chemistry toolkit (beldetia.marvin.io.formats.name), which
 * can't be had. Names are looked up in the given dictionary files first, then handed on to OPSIN.
 */
package beldetia.marvin.io.formats.name;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uk.ac.cam.ch.wwmm.opsin.NameToStructure;
import uk.ac.cam.ch.wwmm.opsin.NameToStructureConfig;
import uk.ac.cam.ch.wwmm.opsin.OpsinResult;

/**
 * Converts a chemical name to a structure.
 */
public class NameImport {

    /** Dictionary file contents (lower-case name to SMILES), by path and modification time. */
    private static final Map<String, Map<String, String>> DICTIONARIES = new ConcurrentHashMap<>();

    private boolean rgroups;
    private final List<File> dictionaries = new ArrayList<>();

    /**
     * @param options comma separated, each optionally prefixed by "+" (on) or "-" (off): "rgroups"
     *        (substituent names are read too, their free valences becoming "*" atoms), "ocr" (accepted;
     *        OPSIN offers no correction of recognition errors), and last "dict=a;b": dictionary files
     *        (one entry a line, "name&lt;TAB&gt;SMILES") searched before OPSIN
     */
    public void setOptions(String options) {
        int dict = options.indexOf("dict=");
        if (dict >= 0) {
            for (String path : options.substring(dict + 5).split(";")) {
                if (!path.isBlank()) {
                    dictionaries.add(new File(path.trim()));
                }
            }
            options = options.substring(0, dict);
        }
        for (String option : options.split(",")) {
            String o = option.trim();
            if (o.endsWith("rgroups")) {
                rgroups = !o.startsWith("-");
            }
        }
    }

    /**
     * @throws MolFormatException when the name is unknown; its message is OPSIN's reason
     */
    public Molecule importName(String name) throws MolFormatException {
        String key = name.trim().toLowerCase(Locale.ROOT);
        for (File file : dictionaries) {
            String smiles = read(file).get(key);
            if (smiles != null) {
                return MolImporter.importMol(smiles, "cxsmiles");
            }
        }
        NameToStructureConfig config = new NameToStructureConfig();
        config.setAllowRadicals(rgroups);
        config.setOutputRadicalsAsWildCardAtoms(rgroups);
        OpsinResult result = NameToStructure.getInstance().parseChemicalName(name.trim(), config);
        if (result.getStatus() == OpsinResult.OPSIN_RESULT_STATUS.FAILURE || result.getSmiles() == null) {
            throw new MolFormatException(result.getMessage());
        }
        return MolImporter.importMol(result.getSmiles(), "smiles");
    }

    private static Map<String, String> read(File file) {
        return DICTIONARIES.computeIfAbsent(file.getAbsolutePath() + "@" + file.lastModified(), k -> {
            Map<String, String> entries = new HashMap<>();
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    int tab = line.indexOf('\t');
                    if (tab > 0) {
                        entries.putIfAbsent(line.substring(0, tab).trim().toLowerCase(Locale.ROOT),
                                line.substring(tab + 1).trim());
                    }
                }
            } catch (IOException e) {
                // an unreadable dictionary holds no entries
            }
            return entries;
        });
    }
}
