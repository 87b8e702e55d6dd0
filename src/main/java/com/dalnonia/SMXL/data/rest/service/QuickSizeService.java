/*
 * Declares the Retrofit endpoints for a user's quick sizes: listing them, deleting one entry, and
 * adding one.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.QuickSizeRequest;
import com.dalnonia.SMXL.data.rest.model.QuickSizeResponse;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface QuickSizeService {

    @GET("users/{userId}/quicksize")
    Call<List<QuickSizeResponse>> getQuickSizeList(@Path("userId") String userId);

    /**
     * The last segment joins the int id and the Date with '@'. Retrofit writes the Date using
     * toString() unless a registered converter supplies a string form, then percent-encodes
     * characters such as spaces.
     */
    @DELETE("users/{userId}/quicksize/{quicksizeId}@{quicksizeDate}")
    Call<Object> deleteQuickSize(@Path("userId") String userId, @Path("quicksizeId") int quicksizeId,
        @Path("quicksizeDate")Date quicksizeDate);

    @PUT("users/{userId}/quicksize")
    Call<Object> putQuickSize(@Path("userId") String userId, @Body QuickSizeRequest quickSizeRequest);
}
