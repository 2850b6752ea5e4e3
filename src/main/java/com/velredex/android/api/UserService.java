/*
 * Declares Retrofit calls that mostly carry all their input in the @Url address and parse the
 * reply into a MessageResponse. Each call runs when its Single is subscribed to.
 */
package com.velredex.android.api;

import com.velredex.android.DataModels.Responses.MessageResponse;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UserService {
    @PUT
    Single<MessageResponse> addFriend(@Url String url);

    @POST
    Single<MessageResponse> requestFriend(@Url String url);

    @DELETE
    Single<MessageResponse> removeFriend(@Url String url);

    /**
     * Form-encoded POST with user_id and img_src fields. The reply is returned as a raw
     * ResponseBody that skips Gson, and the subscriber must close it.
     */
    @FormUrlEncoded
    @POST
    Single<ResponseBody> postUserProfileImage(@Url String url, @Field("user_id") String user, @Field("img_src") String img);

    @DELETE
    Single<MessageResponse> deleteAccount(@Url String url);

    @POST
    Single<MessageResponse> forgotPassword(@Url String url, @Body RequestBody body);

    @POST
    Single<MessageResponse> hideUser(@Url String url);
}
