/*
 * Declares the Retrofit endpoints for a user's brands: fetching brand updates, and adding,
 * removing and listing favourite brands by profile id. Favourites can be read either as a one-shot
 * Call or as an Observable on the same GET path.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.BrandIdRequest;
import com.dalnonia.SMXL.data.rest.model.BrandUpdateResponse;
import com.dalnonia.SMXL.data.rest.model.IDNameResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface BrandService {

    @GET("users/{idUser}/updateMarque")
    Call<List<BrandUpdateResponse>> getBrandUpdate(@Path("idUser") String idUser);

    @PUT("users/{profileId}/brand")
    Call<Object> addFavouriteBrand(@Path("profileId") String profileId, @Body
        BrandIdRequest brandIdRequest);

    /**
     * Both ids become path segments that Retrofit percent-encodes, so a '/' inside brandId cannot
     * add an extra segment.
     */
    @DELETE("users/{profileId}/brand/{brandId}")
    Call<Object> deleteFavouriteBrand(@Path("profileId") String profileId, @Path("brandId") String brandId);

    @GET("users/{profileId}/brand")
    Call<List<IDNameResponse>> getFavouriteBrand(@Path("profileId") String profileId);

    @GET("users/{profileId}/brand")
    Observable<List<IDNameResponse>> getFavouriteBrandObservable(@Path("profileId") String profileId);

}
