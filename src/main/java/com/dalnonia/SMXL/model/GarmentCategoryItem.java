package com.dalnonia.SMXL.model;

/**
 * A garment category, shown by its name as is.
 */
public class GarmentCategoryItem {
    private String category;

    public GarmentCategoryItem(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
