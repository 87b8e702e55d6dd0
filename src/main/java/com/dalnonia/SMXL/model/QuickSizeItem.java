/*
 * A list row for a saved quick size result: an id, brand name, garment type, size label and a
 * date. The row type is passed last and handed to ListItem. Items sort by date, oldest first.
 */
package com.dalnonia.SMXL.model;

import android.support.annotation.NonNull;

import java.util.Date;

public class QuickSizeItem extends ListItem implements Comparable<QuickSizeItem> {
    private int id;
    private String brandName;
    private String garmentType;
    private String size;
    private Date date;

    public QuickSizeItem(int id, String brandName, String garmentType, String size, Date date, int type) {
        super(type);
        this.id = id;
        this.brandName = brandName;
        this.garmentType = garmentType;
        this.size = size;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getGarmentType() {
        return garmentType;
    }

    public String getSize() {
        return size;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Delegates to Date order. A null date on either side throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull QuickSizeItem o) {
        return date.compareTo(o.getDate());
    }
}
