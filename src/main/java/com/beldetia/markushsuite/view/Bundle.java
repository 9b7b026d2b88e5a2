/*
 * Provides typed accessors for localized messages. Each method reads the key of its own name from
 * this package's resource bundle through NbBundle.getMessage and passes its arguments as format
 * parameters in order.
 */
package com.beldetia.markushsuite.view;

class Bundle {

    static String CTL_EnumerationTopComponent() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_EnumerationTopComponent");
    }

    static String CTL_MarkushTopComponent() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_MarkushTopComponent");
    }

    static String CTL_OpeningBrowser() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CTL_OpeningBrowser");
    }

    /**
     * fileName fills the first placeholder of the save prompt.
     */
    static String DLG_SaveModification(Object fileName) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "DLG_SaveModification", fileName);
    }

    /**
     * productName fills the first placeholder of the title.
     */
    static String LBL_AboutTitle(Object productName) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_AboutTitle", productName);
    }

    static String LBL_Close() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_Close");
    }

    static String LBL_CompoundsOnlyModeWarning() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_CompoundsOnlyModeWarning");
    }

    static String LBL_CopyToClipboard() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_CopyToClipboard");
    }

    static String LBL_Copyright(Object helpUrl, Object productName) {
        // helpUrl and productName fill the first and second placeholders.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_Copyright", helpUrl, productName);
    }

    static String LBL_DescriptionHTML(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5, Object value6, Object value7, Object value8) {
        // The first four values are passed as separate arguments, and the other five are packed
        // into an array for the trailing varargs parameter. As a result, value0 to value8 fill
        // placeholders 0 to 8 in order.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_DescriptionHTML", value0, value1, value2, value3, new Object[]{value4, value5, value6, value7, value8});
    }

    static String LBL_DescriptionInTXT(Object value0, Object value1, Object value2, Object value3, Object value4, Object value5, Object value6, Object value7, Object value8) {
        // Uses the same argument layout as LBL_DescriptionHTML, for the plain-text key.
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_DescriptionInTXT", value0, value1, value2, value3, new Object[]{value4, value5, value6, value7, value8});
    }

    static String LBL_MarkushModifiedWarning() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LBL_MarkushModifiedWarning");
    }

    /**
     * Private, so the class is used only through its static accessors.
     */
    private Bundle() {
    }
}
