/*
 * Declares the Retrofit endpoints for user accounts: id lookup by email, main-profile lookup,
 * reading and modifying a user, email availability, login by email and password or by Facebook id,
 * Facebook friends, password reset, sign-up, logging and user search. Several reads are offered as
 * both a Call and an Observable on the same path.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.AvailableResponse;
import com.dalnonia.SMXL.data.rest.model.CreateUserRequest;
import com.dalnonia.SMXL.data.rest.model.ForgotPasswordRequest;
import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.LogRequest;
import com.dalnonia.SMXL.data.rest.model.LoginFacebookResponse;
import com.dalnonia.SMXL.data.rest.model.LoginResponse;
import com.dalnonia.SMXL.data.rest.model.SearchUserResponse;
import com.dalnonia.SMXL.data.rest.model.SignInResponse;
import com.dalnonia.SMXL.data.rest.model.UserRequest;
import com.dalnonia.SMXL.data.rest.model.UserResponse;
import com.dalnonia.SMXL.model.FacebookUser;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserService {

    /**
     * This path differs from getIdByEmail's only in letter case, so Retrofit sends them as two
     * distinct request paths.
     */
    @GET("idByEmail/{email}")
    Call<IDResponse> idByEmail(@Path("email") String email);

    @GET("iDByEmail/{email}")
    Call<IDResponse> getIdByEmail(@Path("email") String email);

    @GET("profiles/{idUser}/principal")
    Call<IDResponse> getProfilPrincipalWithCall(@Path("idUser") String idUser);

    @GET("profiles/{idUser}/principal")
    Observable<IDResponse> getProfilPrincipal(@Path("idUser") String idUser);

    @GET("users/{id}")
    Observable<UserResponse> getUserWithIdObservable(@Path("id") String id);

    @GET("users/{id}")
    Call<UserResponse> getUserWithId(@Path("id") String id);

    @GET("emails/{email}")
    Call<AvailableResponse> isEmailAvailable(@Path("email") String email);

    @POST("users/{id}")
    Call<Object> modifyUser(@Path("id") String id, @Body UserRequest userRequest);

    /**
     * Both values go into the URL as percent-encoded path segments, so a password containing '/'
     * or '?' stays inside its own segment.
     */
    @GET("users/{email}/login/{password}")
    Call<LoginResponse> getUserWithEmailAndpassword(@Path("email") String email, @Path("password") String password);

    @GET("users/{facebook_id}/facebook")
    Call<LoginFacebookResponse> getUserWithFacebook(@Path("facebook_id") String facebookId);

    @GET("users/{idProfile}/facebookFriends")
    Call<List<FacebookUser>> getFacebookFriends(@Path("idProfile") String idProfile);

    @POST("forgotUser/{id}")
    Call<Object> forgotPassword(@Path("id") String id, @Body ForgotPasswordRequest forgotPasswordRequest);

    /**
     * This is the only method here without a path parameter; all the new account data travels in
     * the body.
     */
    @PUT("users")
    Call<SignInResponse> createUser(@Body CreateUserRequest createUserRequest);

    @PUT("users/{id}/log")
    Call<Object> addUserLog(@Path("id") String id, @Body LogRequest logRequest);

    /**
     * The leading slash makes this path start at the host root rather than under the base URL's
     * path, unlike every other method in this interface.
     */
    @GET("/users/{idUser}/search/{text}")
    Call<List<SearchUserResponse>> searchUser(@Path("idUser") String idUser, @Path("text") String text);
}
