package com.beldetia.markushsuite.document.model;

import java.util.Comparator;

/**
 * A comparator for comparing UIDs which are supposed to contain numbers
 */
public class ReferenceComparator implements Comparator<String> {

    @Override
    public int compare(String id1, String id2) {
        int p1 = getPosition(id1);
        int p2 = getPosition(id2);
        // Leading numbers are compared first, and ties fall back to string order: "9b" sorts
        // before "10a". Both positions are non-negative, so the subtraction cannot overflow.
        return p1 != p2 ? p1 - p2 : id1.compareTo(id2);
    }

    /**
     * Returns the position coded in the number at the beginning of the string
     */
    private static int getPosition(String id) {
        String pos = id.substring(0, firstIndexOfNonDigit(id));
        // A reference without leading digits gets position 0. More than ten leading digits can
        // overflow int and make parseInt throw.
        return pos.isEmpty() ? 0 : Integer.parseInt(pos);
    }

    private static int firstIndexOfNonDigit(String str) {
        int pos = 0;
        for (; pos < str.length(); ++pos) {
            if (!Character.isDigit(str.charAt(pos))) {
                return pos;
            }
        }
        return pos;
    }

}
