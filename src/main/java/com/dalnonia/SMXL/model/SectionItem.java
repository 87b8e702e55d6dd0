package com.dalnonia.SMXL.model;

/**
 * A section header in a list, carrying only its title.
 */
public class SectionItem extends ListItem {
    private String title;

    public SectionItem(int type, String title) {
        super(type);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
