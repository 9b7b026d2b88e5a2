/*
 * Hands out tab colors from a fixed ten-color palette decoded once at class load, wrapping after
 * the tenth.
 */
package com.beldetia.markushsuite.service;

import java.awt.Color;

public class AbstractTabColorRegistry {
    private static final String[] HEX_COLORS = {
            "#4881D7", "#FFA20F", "#CF77B0", "#01BDD5", "#6D7B7F",
            "#7763AB", "#DFDF3A", "#26A491", "#C58B2B", "#545EA9"
    };
    private static final Color[] COLORS = new Color[HEX_COLORS.length];

    static {
        for (int i = 0; i < HEX_COLORS.length; i++) {
            final Color color = Color.decode(HEX_COLORS[i]);
            COLORS[i] = color;
        }
    }

    /**
     * Starts at -1 so the first call returns the first color; each instance cycles on its own.
     */
    private int index = -1;

    public Color nextColor() {
        index = (index + 1) % COLORS.length;
        return COLORS[index];
    }

}
