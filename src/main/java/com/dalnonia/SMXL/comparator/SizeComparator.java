package com.dalnonia.SMXL.comparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders size labels by their position in smxlSizes, so "S" sorts before "2XL" even though plain
 * string order would not.
 */
public class SizeComparator  implements Comparator<String> {

    private static final ArrayList<String> smxlSizes = new ArrayList<>(Arrays.asList(
            "XXS", "XS", "S", "M", "L", "XL", "2XL", "3XL", "4XL", "5XL", "6XL", "7XL", "8XL"
    ));

    @Override
    public int compare(String string1, String string2) {
        int result;
        if (smxlSizes.contains(string1) || smxlSizes.contains(string2)) {
            // An unlisted label has index -1, so it sorts before every listed one.
            int string1Index = smxlSizes.indexOf(string1);
            int string2Index = smxlSizes.indexOf(string2);
            if (string1Index > string2Index) {
                result = 1;
            } else if (string1Index < string2Index) {
                result = -1;
            } else {
                result = 0;
            }
        } else {
            // If neither label is listed, both are compared lexicographically; a null label
            // throws here.
            result = string1.compareTo(string2);
        }
        return result;
    }
}
