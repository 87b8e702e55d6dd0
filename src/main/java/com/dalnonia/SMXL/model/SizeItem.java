/*
 * Pairs a size label with its int id. Both are fixed at construction and exposed through getters.
 */
package com.dalnonia.SMXL.model;

public class SizeItem {
    private String size;

    public SizeItem(int id, String size) {
        this.size = size;
        this.id = id;
    }

    public String getSize() {
        return size;
    }

    private int id;

    public int getId() {
        return id;
    }
}
