/*
 * Base for list rows. The type marks a row as a plain item (ITEM) or a section header (SECTION).
 * It is fixed at construction, and any other int is accepted as a non-section row.
 */
package com.dalnonia.SMXL.model;

import java.io.Serializable;

public class ListItem implements Serializable {

    public static final int ITEM = 0;
    public static final int SECTION = 1;

    private final int type;

    public ListItem(int type) {
        this.type = type;
    }

    public boolean isSection() {
        return type == SECTION;
    }

    public int getType() {
        return type;
    }
}
