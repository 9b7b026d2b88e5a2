package com.beldetia.markushsuite;

/**
 * Keys for preferences read at startup. Renaming one orphans values already saved under the old
 * key.
 */
public class ApplicationPreferences {
    
    /** Currently recognized keys for molecule image painting */
    public static final String IMPLICIT_H_KEY = "IMPLICIT_H";
    public static final String ATOM_PROPERTIES_KEY = "ATOM_PROPERTIES";
    public static final String LONE_PAIRS_KEY = "LONE_PAIRS";
    public static final String VALENCE_ERRORS_KEY = "VALENCE_ERRORS";
    public static final String RS_LABELS_KEY = "RS_LABELS";
    public static final String EZ_LABELS_KEY = "EZ_LABELS";
	/** Preference key for markush hit coloring validation mode */
	public static final String MARKUSH_VALIDATION_MODE_KEY = "MARKUSH_VALIDATION_MODE";
    
}
