/*
 * Declares the Retrofit endpoints for a profile's locked fields: adding one, listing them, and
 * deleting one by field name.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.DeleteLockedFieldResponse;
import com.dalnonia.SMXL.data.rest.model.FieldRequest;
import com.dalnonia.SMXL.data.rest.model.FieldResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ProfileFieldService {

    @PUT("profiles/{profileId}/field")
    Call<Object> putLockedField(@Path("profileId") String profileId, @Body FieldRequest fieldRequest);

    @GET("profiles/{profileId}/field")
    Call<List<FieldResponse>> getLockedFields(@Path("profileId") String profileId);

    /**
     * The field name becomes a percent-encoded path segment. This delete returns a typed response,
     * unlike the untyped putLockedField.
     */
    @DELETE("profiles/{profileId}/field/{field}")
    Call<DeleteLockedFieldResponse> deleteLockedField(@Path("profileId") String profileId, @Path("field") String field);
}
