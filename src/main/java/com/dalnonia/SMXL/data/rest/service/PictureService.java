/*
 * Declares the Retrofit endpoints for a profile photo: a multipart POST that uploads the picture
 * together with a format part, and a PUT that sends a request object. Both paths start with '/',
 * so they resolve from the host root.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.PutPictureRequest;
import com.dalnonia.SMXL.data.rest.model.PutPictureResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface PictureService {

    @Multipart
    @POST("/photo/{profileId}")
    Call<PutPictureResponse> postPicture(@Path("profileId") String profileId, @Part MultipartBody.Part picture,
        @Part("format") RequestBody format);

    @PUT("/photo/{profileId}")
    Call<PutPictureResponse> putPicture(@Path("profileId") String profileId, @Body
        PutPictureRequest putPictureRequest);
}
