/*
 * A list row, typed through ListItem, that describes a stored garment. It holds the garment's own
 * id, the ids of its quick size guide, brand and garment, the garment and brand names, a size
 * label, an image and a body position. Only the image can change after construction. Items sort by
 * body position, then by garment name joined to brand name, then by size. Letter sizes follow the
 * XXS-to-8XL order, and other sizes fall back to string order.
 */
package com.dalnonia.SMXL.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class GarmentItem extends ListItem implements Comparable<GarmentItem>, Serializable {
    private int id;
    private int idQuickSizeGuide;
    private int idBrand;
    private int idGarment;
    private int bodyPosition;
    private String garment;
    private String brand;
    private String size;
    private String image;

    public GarmentItem(int type, int id, int idQuickSizeGuide, int idBrand, int idGarment, String garment, String brand, String size, String image, int bodyPosition) {
        super(type);
        this.id = id;
        this.idQuickSizeGuide = idQuickSizeGuide;
        this.idBrand = idBrand;
        this.idGarment = idGarment;
        this.garment = garment;
        this.brand = brand;
        this.size = size;
        this.image = image;
        this.bodyPosition = bodyPosition;
    }

    public String getGarment() {
        return garment;
    }

    public String getBrand() {
        return brand;
    }

    public String getSize() {
        return size;
    }

    public String getImage() {
        return image;
    }

    public int getId() {
        return id;
    }

    public int getIdBrand() {
        return idBrand;
    }

    public int getIdGarment() {
        return idGarment;
    }

    public int getBodyPosition() {
        return bodyPosition;
    }

    public int getIdQuickSizeGuide() {
        return idQuickSizeGuide;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int compareTo(@NonNull GarmentItem o) {
        // This is the letter-size order used when either size is in the list; a size outside it
        // has index -1 and sorts before every letter size. The list is rebuilt on every
        // comparison.
        ArrayList<String> smxlSizes = new ArrayList<>(Arrays.asList(new String[]{"XXS", "XS", "S", "M", "L", "XL",
                "2XL", "3XL", "4XL", "5XL", "6XL", "7XL", "8XL"}));
        // A lower body position sorts first. The two inner checks cover every case, because the
        // positions are already known to differ.
        if(getBodyPosition() != o.getBodyPosition()){
            if(getBodyPosition() > o.getBodyPosition()){
                return 1;
            } else if(getBodyPosition() < o.getBodyPosition()){
                return -1;
            }
        }
        // Garment and brand are joined with no separator. So garment "ab" with brand "c" ties with
        // garment "a" with brand "bc", and the comparison falls through to size.
        if((garment+brand).compareTo(o.getGarment()+o.getBrand()) != 0){
            return (garment+brand).compareTo(o.getGarment()+o.getBrand());
        } else {
            // Example: "M" against "XL" gives 3 - 5 = -2, so "M" comes first. "M" against "32"
            // gives 3 - (-1) = 4, so "32" comes first.
            if(smxlSizes.contains(size) || smxlSizes.contains(o.getSize())) {
                return smxlSizes.indexOf(size) - smxlSizes.indexOf(o.getSize());
            } else {
                // If neither size is a letter size, the comparison is plain string order, so
                // "10" sorts before "9".
                return size.compareTo(o.getSize());
            }
        }
    }
}
