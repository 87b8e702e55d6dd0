/*
 * Declares one Retrofit endpoint that reads the server time as an Observable.
 */
package com.dalnonia.SMXL.data.rest.service;

import com.dalnonia.SMXL.data.rest.model.TimeResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface TimeService {

    @GET("/time/")
    Observable<TimeResponse> getTime();

}
