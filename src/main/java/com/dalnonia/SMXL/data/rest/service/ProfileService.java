/*
 * Declares the Retrofit endpoints that link users and profiles and that read or change a profile.
 * They cover profile ids for a user, user ids for a profile, profile details as a Call or an
 * Observable, a general update and a private-flag update.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.IDResponse;
import com.dalnonia.SMXL.data.rest.model.ProfileDetailResponse;
import com.dalnonia.SMXL.data.rest.model.ProfilePrivateRequest;
import com.dalnonia.SMXL.data.rest.model.ProfileRequest;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ProfileService {

    @GET("users/{id}/profiles")
    Call<List<IDResponse>> getProfilesIds(@Path("id") String id);

    @GET("profiles/{id}/users")
    Call<List<IDResponse>> getUserIds(@Path("id") String id);

    @GET("profiles/{id}")
    Call<ProfileDetailResponse> getProfile(@Path("id") String id);

    @GET("profiles/{id}")
    Observable<ProfileDetailResponse> getProfileObservable(@Path("id") String id);

    @POST("profiles/{id}")
    Call<Object> updateProfile(@Path("id") String id, @Body ProfileRequest profileRequest);

    /**
     * Unlike updateProfile, this POST returns the profile details parsed into a
     * ProfileDetailResponse.
     */
    @POST("profiles/{id}/private")
    Call<ProfileDetailResponse> setPrivate(@Path("id") String id, @Body ProfilePrivateRequest profilePrivateRequest);
}
