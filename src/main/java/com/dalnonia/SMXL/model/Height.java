package com.dalnonia.SMXL.model;

/**
 * A height value with its unit, one of the HeightUnit names ("M" or "INCH").
 */
public class Height {
    private float value;
    private String unit;

    public Height(float value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public float getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "Height{" +
                "value=" + value +
                ", unit='" + unit + '\'' +
                '}';
    }
}
