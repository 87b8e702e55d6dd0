package com.dalnonia.SMXL.data.rest.model;

/**
 * Marker type shared by the body variants of GarmentPutResponse.
 */
public interface GarmentPutResponseBody {
}
