/*
 * Finds the characters of a name that fall in character sequences absent from the dictionaries of
 * strings of length 1 to 5, read from Tokens1.txt to Tokens5.txt. The constructor hands loading to
 * a single background thread and shuts the executor down, so that thread ends after the one task.
 * checkName uses whatever dictionaries are loaded so far, in order of length. The returned
 * positions refer to the normalised name, which carries one marker character at each end.
 */
package com.beldetia.markushsuite.document.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NameChecker {

    private static final int MAX_TOKEN_SIZE = 5;
    private final static Logger logger = Logger.getLogger(NameChecker.class.getName());

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Filled by the loader thread while checkName may read it on the caller's thread.
    private final List<Set<String>> cache = new CopyOnWriteArrayList<>();

    public NameChecker() {
        executor.execute(() -> {
            initDictionaries();
        });
        executor.shutdown();
    }

    private void initDictionaries() {

        // Sizes load in increasing order, so while every file loads, the list index is the token
        // length minus one.
        for (int size = 1; size <= MAX_TOKEN_SIZE; size++) {
            final Set<String> tokens = new HashSet<>();

            InputStream input = getClass().getResourceAsStream("Tokens" + size + ".txt");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(input))) {
                
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    tokens.add(strLine);
                }

                cache.add(tokens);

            } catch (IOException e) {
                logger.log(Level.WARNING, "Failed to load token resource file.", e);
            }
        }
    }

    /**
     * Checks every substring of length 1, then of length 2 and so on, stopping after the first
     * length that finds an unknown substring, and flags every character of each unknown one. For
     * "ab" normalised to "#ab#", if "b" is missing from the length-1 set, position 2 is flagged
     * and longer lengths are skipped. The two marker positions are then removed, and the order of
     * the result is unspecified because it comes from a HashSet.
     */
    public List<Integer> checkName(String name) {
        boolean correct = true;

        name = normalize(name);

        int nameLength = name.length();
        Set<Integer> errors = new HashSet<>();

        // Only the dictionaries loaded so far are used, so a call made before loading finishes
        // checks fewer lengths, and none if the list is still empty.
        for (int tokenSize = 0; (tokenSize < cache.size()) && (tokenSize < nameLength) && correct; tokenSize++) {
            Set<String> tokens = cache.get(tokenSize);

            for (int i = 0; i < nameLength - tokenSize; i++) {
                String token = name.substring(i, i + tokenSize + 1);

                if (!tokens.contains(token)) {
                    correct = false;
                    for (int j = i; j <= i + tokenSize; j++) {
                        errors.add(j);
                    }
                }

            }
        }
        errors.remove(0);
        errors.remove(nameLength - 1);
        return new ArrayList<>(errors);
    }

    /**
     * Square and curly brackets become round ones and the prime sign becomes an apostrophe, so all
     * three bracket kinds are looked up under the same entries. The # at each end becomes part of
     * the first and last substrings checked.
     */
    private String normalize(String name) {
        return "#" + name
                .replace('[', '(')
                .replace(']', ')')
                .replace('{', '(')
                .replace('}', ')')
                .replace('\u2032', '\'') + "#";
    }
}
