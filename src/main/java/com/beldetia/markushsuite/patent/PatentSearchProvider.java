package com.beldetia.markushsuite.patent;

import java.util.List;

/**
 * A service that finds patents for a piece of typed text (a number, or words of the title or
 * abstract).
 */
public interface PatentSearchProvider {

    /**
     * Returns the patents matching the text, or an empty list.
     */
    List<PatentDescriptor> search(String text);

    /**
     * A patent hit: its number and title.
     */
    public static class PatentDescriptor {
        private final String number;
        private final String title;

        public PatentDescriptor(String number, String title) {
            this.number = number;
            this.title = title;
        }

        public String getNumber() {
            return number;
        }

        /**
         * "number - title", or the number alone when there is no title; the combo box's renderer
         * splits it at the first " - ".
         */
        @Override
        public String toString() {
            return title == null || title.isEmpty() ? number : number + " - " + title;
        }
    }
}
