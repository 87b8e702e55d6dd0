/*
 * Holds one named measurement value, rounded to two decimals when created, with a lock flag that
 * can be toggled.
 */
package com.dalnonia.SMXL.ui.adapter;

public class MeasureItem {

    private boolean isLocked;
    private String typeMeasure;
    private Double valueMeasure;

    public MeasureItem(String typeMeasure, double valueMeasure, boolean isLocked) {
        this.typeMeasure = typeMeasure;
        //Round value
        double value = valueMeasure * 100.0;
        // Math.rint rounds halves to the even neighbour: 12.3456 becomes 1234.56, then 1235, then
        // 12.35, while 0.125 becomes 12.5, then 12, then 0.12.
        this.valueMeasure = Math.rint(value) / 100.0;
        this.isLocked = isLocked;
    }

    public String getTypeMeasure() {
        return typeMeasure;
    }

    public double getValueMeasure() {
        return valueMeasure;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setValueMeasure(double value) {
        // The value is stored as given, without the constructor's rounding.
        this.valueMeasure = value;
    }

    @Override
    public String toString() {
        return typeMeasure + " " + valueMeasure;
    }
}
