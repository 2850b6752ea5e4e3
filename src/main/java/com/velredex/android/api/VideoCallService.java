/*
 * Declares one Retrofit POST that sends a caller-built body and parses the reply into
 * VideoCallSessionInfo.
 */
package com.velredex.android.api;

import com.velredex.android.DataModels.Responses.VideoCallSessionInfo;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface VideoCallService {

    @POST
    Single<VideoCallSessionInfo> startCall(@Url String url, @Body RequestBody body);
}
