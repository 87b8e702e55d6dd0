/*
 * Declares the Retrofit endpoints for garments attached to a profile: add, list, modify, delete,
 * and an add variant at the garmentWithQS path. The list is offered both as an Observable and as a
 * Call on the same path.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.GarmentAddRequestWithQS;
import com.dalnonia.SMXL.data.rest.model.GarmentModifyRequest;
import com.dalnonia.SMXL.data.rest.model.GarmentPutResponse;
import com.dalnonia.SMXL.data.rest.model.GarmentRequest;
import com.dalnonia.SMXL.data.rest.model.GarmentResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface GarmentService {

    @PUT("profiles/{idProfile}/garment")
    Call<GarmentPutResponse> putProfileGarment(@Path("idProfile") String idProfile, @Body
        GarmentRequest garmentRequest);

    @GET("profiles/{idProfile}/garment")
    Observable<List<GarmentResponse>> getProfileGarmentsObservable(@Path("idProfile") String idProfile);

    @GET("profiles/{idProfile}/garment")
    Call<List<GarmentResponse>> getProfileGarments(@Path("idProfile") String idProfile);

    /**
     * The int id is written as its decimal string, so 42 gives profiles/{idProfile}/garment/42.
     * deleteProfileGarment takes its id as a String instead.
     */
    @POST("profiles/{idProfile}/garment/{idGarmentToModify}")
    Call<Object> modifyProfileGarment(@Path("idProfile") String idProfile,
        @Path("idGarmentToModify") int idGarmentToModify, @Body GarmentModifyRequest garmentModifyRequest);

    @DELETE("profiles/{idProfile}/garment/{idGarmentToDelete}")
    Call<Object> deleteProfileGarment(@Path("idProfile") String idProfile,
        @Path("idGarmentToDelete") String idGarmentToDelete);

    /**
     * This method uses its own path and request body type. It declares an Object response, so no
     * typed result is parsed for the caller.
     */
    @PUT("profiles/{idProfile}/garmentWithQS")
    Call<Object> putProfileGarmentWithQS(@Path("idProfile") String idProfile, @Body
        GarmentAddRequestWithQS garmentRequest);

}
