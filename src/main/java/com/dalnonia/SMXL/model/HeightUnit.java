package com.dalnonia.SMXL.model;

import java.util.ArrayList;
import java.util.List;

public enum HeightUnit {
    M,
    INCH;

    /**
     * Returns a new list of the enum names in declaration order, for example "M" and "INCH".
     */
    public static List<String> sizes(){
        List<String> sizes = new ArrayList<String>();
        for(HeightUnit unit : values()){
            sizes.add(unit.toString());
        }
        return sizes;
    }
}
