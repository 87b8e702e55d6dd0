package com.dalnonia.SMXL.model;

/**
 * A brand with a favourite flag. Ordering is BrandSelectionItem's, by brand name alone.
 */
public class BrandFavoriteItem extends BrandSelectionItem {
    private boolean favorite;

    /**
     * A null webLink is kept as an empty string.
     */
    public BrandFavoriteItem(int id, String brand, String logo, String webLink, boolean favorite) {
        super(id, brand, logo, webLink == null ? "" : webLink);
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
