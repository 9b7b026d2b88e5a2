/*
 * Stand-in for the icon library of the maker (com.beldetia.icons), which can't be had. The images
 * are blank placeholders kept in this module's resources under com/beldetia/icons/.
 */
package com.beldetia.icons;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons by their path relative to com/beldetia/icons/.
 */
public final class Icons {

    private static final String BASE = "/com/beldetia/icons/";
    private static final int BLANK_SIZE = 16;

    private Icons() {
    }

    /**
     * @param relPath the path under com/beldetia/icons/, such as "common/copy16.png"
     * @return the icon, or a blank 16x16 icon when there is no such image
     */
    public static ImageIcon getIcon(String relPath) {
        URL url = Icons.class.getResource(BASE + relPath);
        return url != null ? new ImageIcon(url)
                : new ImageIcon(new BufferedImage(BLANK_SIZE, BLANK_SIZE, BufferedImage.TYPE_INT_ARGB));
    }
}
