/*
 * Holds constant names and titles for the settings category and its Molecule Display and Markush
 * pages.
 */
package com.beldetia.markushsuite.options;

public class CommonPreferences {
    
    /**
     * The three NOI18N values are identifiers; the two title strings are shown to the user.
     */
    public static final String OPTS_MAIN_CATEGORY = "Settings"; // NOI18N
    public static final String OPTS_MOLECULE_DISPLAY = "MoleculeDisplay"; // NOI18N
    public static final String OPTS_MARKUSH = "Markush"; // NOI18N
    
    public static final String OPTS_MOLECULE_DISPLAY_TITLE = "Molecule Display";
    public static final String OPTS_MARKUSH_TITLE = "Markush";    
    
}
