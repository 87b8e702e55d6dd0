/*
 * Collects the state of one quick size lookup: the chosen sex, garment and brand, the brand and
 * Size the user already wears, a recommended Size, and a list of candidate Sizes. Candidates go in
 * through addSize and are removed together by clearSizes. computeBestSize measures each candidate
 * against sizeCarried and returns the closest ones. So sizeCarried must be set before
 * computeBestSize runs on a non-empty list, or the distance call throws NullPointerException.
 */
package com.dalnonia.SMXL.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuickSize implements Serializable {
    private static final String TAG = "QuickSize";
    private String sex;
    private String selectedGarment;
    private String selectedBrand;
    private String brandCarried;

    private Size sizeCarried;
    private Size sizeRecommended;
    /**
     * Candidate sizes in insertion order. computeBestSize keeps that order among tied results.
     */
    private List<Size> sizes = new ArrayList<>();

    public QuickSize() {
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSelectedGarment() {
        return selectedGarment;
    }

    public void setSelectedGarment(String selectedGarment) {
        this.selectedGarment = selectedGarment;
    }

    public String getSelectedBrand() {
        return selectedBrand;
    }

    public void setSelectedBrand(String selectedBrand) {
        this.selectedBrand = selectedBrand;
    }

    public String getBrandCarried() {
        return brandCarried;
    }

    public void setBrandCarried(String brandCarried) {
        this.brandCarried = brandCarried;
    }

    public Size getSizeCarried() {
        return sizeCarried;
    }

    public void setSizeCarried(Size sizeCarried) {
        this.sizeCarried = sizeCarried;
    }

    public Size getSizeRecommended() {
        return sizeRecommended;
    }

    public void setSizeRecommended(Size sizeRecommended) {
        this.sizeRecommended = sizeRecommended;
    }

    public void addSize(Size size){
        sizes.add(size);
    }

    /**
     * Returns every candidate whose offset from sizeCarried equals the smallest one seen. Example:
     * offsets 4, 2, 2, 5 return the second and third sizes. An empty candidate list returns an
     * empty list and logs null.
     */
    public List<Size> computeBestSize(){
        List<Size> bestSizes = new ArrayList<>();
        Double bestOffset = null;
        for(Size size : sizes){
            Double offset = size.getOffsetWithMeasures(sizeCarried);
            // Skips any candidate farther away than the current best. On the first pass bestOffset
            // is null, so the first candidate is always taken.
            if(bestOffset != null && !(offset <= bestOffset)){
                continue;
            }
            // An equal offset joins the tie, and a strictly smaller one replaces the whole list.
            // Double.equals compares exact values, so offsets that differ only in the last bits do
            // not tie.
            if(offset.equals(bestOffset)){
                bestSizes.add(size);
            } else {
                bestSizes.clear();
                bestSizes.add(size);
            }

            bestOffset = offset;
        }
        Log.d(TAG, "computeBestSize: "+bestOffset);
        return bestSizes;
    }

    public void clearSizes(){
        sizes.clear();
    }

    @Override
    public String toString() {
        return "QuickSize{" +
                "sex='" + sex + '\'' +
                ", selectedGarment='" + selectedGarment + '\'' +
                ", selectedBrand='" + selectedBrand + '\'' +
                ", brandCarried='" + brandCarried + '\'' +
                ", sizeCarried='" + sizeCarried + '\'' +
                '}';
    }
}
