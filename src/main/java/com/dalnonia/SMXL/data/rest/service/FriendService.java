/*
 * Declares the Retrofit endpoints for a profile's friend list: reading it, removing one friend,
 * adding one by id, and a PUT on the whole list. Each method returns a Call, which is single-use
 * and runs only when the caller executes or enqueues it.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.DeleteFriendRequest;
import com.dalnonia.SMXL.data.rest.model.FriendResponse;
import com.dalnonia.SMXL.data.rest.model.GetFriendResponse;
import com.dalnonia.SMXL.data.rest.model.PostFriendRequest;
import com.dalnonia.SMXL.data.rest.model.PutFriendRequest;
import com.dalnonia.SMXL.data.rest.model.PutFriendResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface FriendService {

    @GET("users/{idProfile}/friends")
    Call<GetFriendResponse> getUserFriends(@Path("idProfile") String idProfile);

    @DELETE("users/{idProfile}/friends/{idUserToDelete}")
    Call<DeleteFriendRequest> deleteUserFriend(@Path("idProfile") String idProfile,
        @Path("idUserToDelete") String idUserToDelete);

    /**
     * The Java parameter idUserToAdd fills the {idUser} placeholder, because Retrofit binds by the
     * annotation value, not by the parameter name.
     */
    @POST("users/{idProfile}/friends/{idUser}")
    Call<FriendResponse> postUserFriend(@Path("idProfile") String idProfile, @Path("idUser") String idUserToAdd,
        @Body PostFriendRequest postFriendRequest);

    @PUT("users/{idProfile}/friends")
    Call<PutFriendResponse> putUserFriend(@Path("idProfile") String idProfile,
        @Body PutFriendRequest putFriendRequest);

}
