/*
 * Two height units. names() returns their constant names, "M" then "INCH", in declaration order in
 * a new list.
 */
package com.dalnonia.SMXL.model;

import java.util.ArrayList;
import java.util.List;

public enum HeightUnit {
    M,
    INCH;

    public static List<String> names(){
        List<String> names = new ArrayList<String>();
        for(HeightUnit unit : values()){
            names.add(unit.toString());
        }
        return names;
    }
}
