/*
 * Declares the Retrofit endpoints for a wishlist under users/{idProfile}: list, PUT, POST, and
 * delete by id. Each returns an RxJava Observable that sends its request when subscribed.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.WishlistPostRequest;
import com.dalnonia.SMXL.data.rest.model.WishlistPutRequest;
import com.dalnonia.SMXL.data.rest.model.WishlistResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface WishlistService {

    /**
     * The Java parameter is named userId but fills the {idProfile} placeholder, because Retrofit
     * binds by the annotation value.
     */
    @GET("users/{idProfile}/wishlist")
    Observable<List<WishlistResponse>> getWishlist(@Path("idProfile") String userId);

    @PUT("users/{idProfile}/wishlist")
    Observable<WishlistResponse> putWishlist(@Path("idProfile") String userId, @Body
        WishlistPutRequest wishlistPutRequest);

    @POST("users/{idProfile}/wishlist")
    Observable<WishlistResponse> postWishlist(@Path("idProfile") String userId, @Body
        WishlistPostRequest wishlistPostRequest);

    @DELETE("users/{idProfile}/wishlist/{id}")
    Observable<WishlistResponse> deleteWishlist(@Path("idProfile") String userId, @Path("id") String id);
}
