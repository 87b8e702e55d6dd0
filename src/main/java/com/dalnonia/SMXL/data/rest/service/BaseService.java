/*
 * Declares the Retrofit HTTP endpoints for base data keyed by a uid: an init call returned as a
 * Call, plus update, brand update, availability check and update-completion calls returned as
 * RxJava Observables. The Observable methods work only if the Retrofit instance has an RxJava 2
 * call adapter registered.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.AvailabilityResponse;
import com.dalnonia.SMXL.data.rest.model.BaseBrandUpdateRequest;
import com.dalnonia.SMXL.data.rest.model.BaseBrandUpdateResponse;
import com.dalnonia.SMXL.data.rest.model.BaseInitRequest;
import com.dalnonia.SMXL.data.rest.model.BaseInitResponse;
import com.dalnonia.SMXL.data.rest.model.BaseUpdateRequest;
import com.dalnonia.SMXL.data.rest.model.UpdateAvailabilityRequest;
import com.dalnonia.SMXL.data.rest.model.UpdateCompleteRequest;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface BaseService {

    /**
     * This path has no leading slash, so it resolves under the base URL's path. The annotated
     * paths below that start with '/' resolve from the host root instead.
     */
    @PUT("base/{uid}/init")
    Call<BaseInitResponse> getBaseInit(@Path("uid") String uid, @Body BaseInitRequest request);

    @PUT("/base/{uid}/update")
    Observable<BaseInitResponse> getBaseUpdate(@Path("uid") String uid, @Body BaseUpdateRequest request);

    @PUT("/base/{uid}/brand")
    Observable<List<BaseBrandUpdateResponse>> getBaseBrandUpdate(@Path("uid") String uid, @Body BaseBrandUpdateRequest request);

    @GET("uid/{uid}")
    Observable<AvailabilityResponse> getUidAvailability(@Path("uid") String uid);

    /**
     * This uses the same PUT path as setCompleteUpdate. Only the body type distinguishes the two
     * requests.
     */
    @PUT("/update/{uid}")
    Observable<AvailabilityResponse> getUpdateAvailability(
        @Path("uid") String uid,
        @Body UpdateAvailabilityRequest updateAvailabilityRequest);

    @PUT("/update/{uid}")
    Observable<AvailabilityResponse> setCompleteUpdate(
        @Path("uid") String uid,
        @Body UpdateCompleteRequest updateCompleteRequest);
}
