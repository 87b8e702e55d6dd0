package com.dalnonia.SMXL.data.rest.model;

// can be an empty response
public class GarmentPutResponseBodyGarmentAlreadyAdded implements GarmentPutResponseBody {
}
