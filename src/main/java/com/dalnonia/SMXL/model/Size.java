/*
 * Holds a size label, its format and an id, together with thirteen body measurements. Each
 * measurement is paired with a BigDecimal flag that is ONE when the value is non-zero and ZERO
 * when it is zero. The setters keep each value and its flag in step. Both constructors go through
 * the setters, so every flag is non-null once an instance exists. getOffsetWithMeasures uses the
 * flags to sum absolute differences over only the measurements that both sizes have set. QuickSize
 * uses that distance to rank candidates against a known size. Sizes sort by label in the
 * XXS-to-8XL letter order and fall back to string order.
 */
package com.dalnonia.SMXL.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public class Size implements Serializable, Comparable<Size> {
    private String size;
    private String sizeFormat;
    private double collar;
    private double chest;
    private double sleeve;
    private double waist;
    private double hips;
    private double legs;
    private double feet;
    private double inseam;
    private double head;
    private double bust;
    private double height;
    private double weight;
    private double thigh;

    public int getId() {
        return id;
    }

    /**
     * Left at 0 by the measurement-only constructor, which also leaves the size and sizeFormat
     * fields null.
     */
    private int id;

    /**
     * Full constructor for a size row. Each measurement goes through its setter so that its
     * presence flag is set, before the label, format and id are stored.
     */
    public Size(double collar, double chest,
                double sleeve, double waist,
                double hips, double legs,
                double feet, double inseam,
                double head, double bust,
                double height, double weight,
                double thigh, String size,
                String sizeFormat, int id) {
        setCollar(collar);
        setChest(chest);
        setSleeve(sleeve);
        setWaist(waist);
        setHips(hips);
        setLegs(legs);
        setFeet(feet);
        setInseam(inseam);
        setHead(head);
        setBust(bust);
        setHeight(height);
        setWeight(weight);
        setThigh(thigh);
        this.size = size;
        this.sizeFormat = sizeFormat;
        this.id = id;
    }

    /**
     * Measurement-only constructor, as used for a size to compare against. The label and format
     * stay null and the id stays 0, so toString returns null for such an instance.
     */
    public Size(double collar, double chest,
                double sleeve, double waist,
                double hips, double legs,
                double feet, double inseam,
                double head, double bust,
                double height, double weight,
                double thigh) {
        setCollar(collar);
        setChest(chest);
        setSleeve(sleeve);
        setWaist(waist);
        setHips(hips);
        setLegs(legs);
        setFeet(feet);
        setInseam(inseam);
        setHead(head);
        setBust(bust);
        setHeight(height);
        setWeight(weight);
        setThigh(thigh);
    }


    /**
     * The measurement getters box the primitive fields into Double. A measurement passed as zero
     * reads back as 0.0.
     */
    public Double getCollar() {
        return collar;
    }

    public Double getChest() {
        return chest;
    }

    public Double getSleeve() {
        return sleeve;
    }

    public Double getWaist() {
        return waist;
    }

    public Double getHips() {
        return hips;
    }

    public Double getLegs() {
        return legs;
    }

    public Double getFeet() {
        return feet;
    }

    public Double getInseam() {
        return inseam;
    }

    public Double getHead() {
        return head;
    }


    public Double getBust() {
        return bust;
    }

    public Double getHeight() {
        return height;
    }

    public Double getWeight() {
        return weight;
    }

    public Double getThigh() {
        return thigh;
    }


    /**
     * Presence flags read by another Size inside getOffsetWithMeasures. ONE means the measurement
     * was given as non-zero, and ZERO means it was zero.
     */
    public BigDecimal getfCollar() {
        return fCollar;
    }

    public BigDecimal getfChest() {
        return fChest;
    }

    public BigDecimal getfSleeve() {
        return fSleeve;
    }

    public BigDecimal getfWaist() {
        return fWaist;
    }

    public BigDecimal getfHips() {
        return fHips;
    }

    public BigDecimal getfLegs() {
        return fLegs;
    }

    public BigDecimal getfFeet() {
        return fFeet;
    }

    public BigDecimal getfInseam() {
        return fInseam;
    }

    public BigDecimal getfHead() {
        return fHead;
    }

    public BigDecimal getfBust() {
        return fBust;
    }

    public BigDecimal getfHeight() {
        return fHeight;
    }

    public BigDecimal getfWeight() {
        return fWeight;
    }

    public BigDecimal getfThigh() {
        return fThigh;
    }

    public String getSize() {
        return size;
    }

    public String getSizeFormat() {
        return sizeFormat;
    }

    /**
     * Each setter takes a boxed Double, so passing null throws NullPointerException at the
     * unboxing comparison. Any non-zero value, negative ones included, is stored with flag ONE.
     * Exactly 0.0 or -0.0 stores 0 with flag ZERO. NaN counts as non-zero, and BigDecimal.valueOf
     * then throws NumberFormatException on it in getOffsetWithMeasures.
     */
    public void setBust(Double bust) {
        if (bust != 0.0) {
            this.bust = bust;
            fBust = BigDecimal.ONE;
        } else {
            this.bust = 0;
            fBust = BigDecimal.ZERO;
        }
    }

    /**
     * Same pattern as setBust. A zero collar sets its flag to ZERO, and collar then adds nothing
     * to any offset involving this size.
     */
    public void setCollar(Double collar) {
        if (collar != 0.0) {
            this.collar = collar;
            fCollar = BigDecimal.ONE;
        } else {
            this.collar = 0;
            fCollar = BigDecimal.ZERO;
        }
    }

    /**
     * Example: setChest(96.0) stores 96.0 with flag ONE, while setChest(0.0) stores 0 with flag
     * ZERO.
     */
    public void setChest(Double chest) {
        if (chest != 0.0) {
            this.chest = chest;
            fChest = BigDecimal.ONE;
        } else {
            this.chest = 0;
            fChest = BigDecimal.ZERO;
        }
    }

    public void setFeet(Double feet) {
        if (feet != 0.0) {
            this.feet = feet;
            fFeet = BigDecimal.ONE;
        } else {
            this.feet = 0;
            fFeet = BigDecimal.ZERO;
        }
    }

    /**
     * Height follows the same rule. A height of 0 removes the height term from every offset
     * computed with this size on either side.
     */
    public void setHeight(Double height) {
        if (height != 0.0) {
            this.height = height;
            fHeight = BigDecimal.ONE;
        } else {
            this.height = 0;
            fHeight = BigDecimal.ZERO;
        }
    }

    public void setHips(Double hips) {
        if (hips != 0.0) {
            this.hips = hips;
            fHips = BigDecimal.ONE;
        } else {
            this.hips = 0;
            fHips = BigDecimal.ZERO;
        }
    }

    /**
     * Inseam and legs are separate measurements with separate flags, so setting one leaves the
     * other unchanged.
     */
    public void setInseam(Double inseam) {
        if (inseam != 0.0) {
            this.inseam = inseam;
            fInseam = BigDecimal.ONE;
        } else {
            this.inseam = 0;
            fInseam = BigDecimal.ZERO;
        }
    }

    public void setSleeve(Double sleeve) {
        if (sleeve != 0.0) {
            this.sleeve = sleeve;
            fSleeve = BigDecimal.ONE;
        } else {
            this.sleeve = 0;
            fSleeve = BigDecimal.ZERO;
        }
    }

    /**
     * Thigh follows the same rule: non-zero sets the flag to ONE and zero sets it to ZERO.
     */
    public void setThigh(Double thigh) {
        if (thigh != 0.0) {
            this.thigh = thigh;
            fThigh = BigDecimal.ONE;
        } else {
            this.thigh = 0;
            fThigh = BigDecimal.ZERO;
        }
    }

    public void setWaist(Double waist) {
        if (waist != 0.0) {
            this.waist = waist;
            fWaist = BigDecimal.ONE;
        } else {
            this.waist = 0;
            fWaist = BigDecimal.ZERO;
        }
    }

    public void setLegs(Double legs) {
        if (legs != 0.0) {
            this.legs = legs;
            fLegs = BigDecimal.ONE;
        } else {
            this.legs = 0;
            fLegs = BigDecimal.ZERO;
        }
    }

    public void setHead(Double head) {
        if (head != 0.0) {
            this.head = head;
            fHead = BigDecimal.ONE;
        } else {
            this.head = 0;
            fHead = BigDecimal.ZERO;
        }
    }


    /**
     * Weight is summed in the same offset as the length measurements, with no scaling, so a
     * difference of 1 in weight counts the same as a difference of 1 in chest.
     */
    public void setWeight(Double weight) {
        if (weight != 0.0) {
            this.weight = weight;
            fWeight = BigDecimal.ONE;
        } else {
            this.weight = 0;
            fWeight = BigDecimal.ZERO;
        }
    }

    /**
     * One presence flag per measurement, written only by the setters. They are BigDecimal so that
     * they multiply straight into the offset sum.
     */
    private BigDecimal fCollar;
    private BigDecimal fChest;
    private BigDecimal fSleeve;
    private BigDecimal fWaist;
    private BigDecimal fHips;
    private BigDecimal fLegs;
    private BigDecimal fFeet;
    private BigDecimal fInseam;
    private BigDecimal fHead;
    private BigDecimal fBust;
    private BigDecimal fHeight;
    private BigDecimal fWeight;
    private BigDecimal fThigh;


    /**
     * For each measurement, sums this size's flag times sizeKnown's flag times the absolute
     * difference of the two values. A term therefore counts only when both sizes have that
     * measurement set. Example: this size has chest 100 and waist 80, and sizeKnown has chest 96
     * and waist 0, with all else zero. Chest adds 1·1·4 = 4 and waist adds 1·0·80 = 0, so the
     * offset is 4.0. BigDecimal.valueOf works from each double's canonical string, so differences
     * such as 0.3 − 0.1 come out exact before the final conversion. A size that shares no set
     * measurement with sizeKnown scores 0. A null sizeKnown throws NullPointerException.
     */
    public double getOffsetWithMeasures(Size sizeKnown) {
        BigDecimal offset;
        offset = fCollar.multiply(sizeKnown.getfCollar())
                .multiply(BigDecimal.valueOf(collar).subtract(BigDecimal.valueOf(sizeKnown.getCollar())).abs())
                .add(fChest.multiply(sizeKnown.getfChest())
                        .multiply(BigDecimal.valueOf(chest).subtract(BigDecimal.valueOf(sizeKnown.getChest())).abs()))
                .add(fSleeve.multiply(sizeKnown.getfSleeve())
                        .multiply(BigDecimal.valueOf(sleeve).subtract(BigDecimal.valueOf(sizeKnown.getSleeve())).abs()))
                .add(fWaist.multiply(sizeKnown.getfWaist())
                        .multiply(BigDecimal.valueOf(waist).subtract(BigDecimal.valueOf(sizeKnown.getWaist())).abs()))
                .add(fHips.multiply(sizeKnown.getfHips())
                        .multiply(BigDecimal.valueOf(hips).subtract(BigDecimal.valueOf(sizeKnown.getHips())).abs()))
                .add(fLegs.multiply(sizeKnown.getfLegs())
                        .multiply(BigDecimal.valueOf(legs).subtract(BigDecimal.valueOf(sizeKnown.getLegs())).abs()))
                .add(fFeet.multiply(sizeKnown.getfFeet())
                        .multiply(BigDecimal.valueOf(feet).subtract(BigDecimal.valueOf(sizeKnown.getFeet())).abs()))
                .add(fInseam.multiply(sizeKnown.getfInseam())
                        .multiply(BigDecimal.valueOf(inseam).subtract(BigDecimal.valueOf(sizeKnown.getInseam())).abs()))
                .add(fHead.multiply(sizeKnown.getfHead())
                        .multiply(BigDecimal.valueOf(head).subtract(BigDecimal.valueOf(sizeKnown.getHead())).abs()))
                .add(fBust.multiply(sizeKnown.getfBust())
                        .multiply(BigDecimal.valueOf(bust).subtract(BigDecimal.valueOf(sizeKnown.getBust())).abs()))
                .add(fHeight.multiply(sizeKnown.getfHeight())
                        .multiply(BigDecimal.valueOf(height).subtract(BigDecimal.valueOf(sizeKnown.getHeight())).abs()))
                .add(fWeight.multiply(sizeKnown.getfWeight())
                        .multiply(BigDecimal.valueOf(weight).subtract(BigDecimal.valueOf(sizeKnown.getWeight())).abs()))
                .add(fThigh.multiply(sizeKnown.getfThigh())
                        .multiply(BigDecimal.valueOf(thigh).subtract(BigDecimal.valueOf(sizeKnown.getThigh())).abs()));
        // Converted back to double because QuickSize compares offsets as Double.
        return offset.doubleValue();
    }

    /**
     * Returns only the label, which is null for an instance built with the measurement-only
     * constructor.
     */
    @Override
    public String toString() {
        return size;
    }

    /**
     * Unlike GarmentItem's comparison, this returns only -1, 0 or 1. Example: "S" against "XL"
     * gives indexes 2 and 5 and returns -1. "XL" against "XL" returns 0. "28" against "M" compares
     * -1 with 3 and returns -1.
     */
    @Override
    public int compareTo(Size size) {
        ArrayList<String> smxlSizes = new ArrayList<>(Arrays.asList(new String[]{"XXS", "XS", "S", "M", "L", "XL",
                "2XL", "3XL", "4XL", "5XL", "6XL", "7XL", "8XL"}));
        // A label outside the list has index -1, so it sorts before every letter size.
        if (smxlSizes.contains(getSize()) || smxlSizes.contains(size.getSize())) {
            int firstIndex = smxlSizes.indexOf(getSize());
            int secondIndex = smxlSizes.indexOf(size.getSize());
            return firstIndex > secondIndex ? 1 : firstIndex < secondIndex ? -1 : 0;
        } else {
            // When neither is a letter size, the fallback is case-sensitive string order and
            // throws NullPointerException if either label is null.
            return getSize().compareTo(size.getSize());
        }
    }
}
