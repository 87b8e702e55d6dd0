/*
 * Holds one custom permission name, C2D_MESSAGE, as a string constant.
 */
package com.dalnonia.SMXL;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalnonia.SMXL.permission.C2D_MESSAGE";
    }
}
