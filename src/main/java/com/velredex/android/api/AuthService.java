/*
 * Declares Retrofit endpoints, all POST or PUT, whose JSON replies are parsed into token, login or
 * message response models. Each call returns an RxJava stream that sends the request only when it
 * is subscribed to, and a Single emits one parsed body or an error. Most methods take the full
 * address through @Url and a caller-built OkHttp RequestBody, which Retrofit sends as it is rather
 * than through the JSON converter.
 */
package com.velredex.android.api;

import com.velredex.android.DataModels.LoginResponseJava;
import com.velredex.android.DataModels.Responses.LoginResponse;
import com.velredex.android.DataModels.Responses.MessageResponse;
import com.velredex.android.DataModels.Responses.TokenResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface AuthService {

    @POST
    Observable<TokenResponse> validate(@Url String url, @Body RequestBody body);

    @POST
    Observable<LoginResponseJava> authenticate(@Url String url, @Body RequestBody body);

    @POST
    Observable<LoginResponse> accept(@Url String url, @Body RequestBody body);

    @POST
    Observable<LoginResponseJava> createAccount(@Url String url, @Body RequestBody body);

    @POST
    Observable<MessageResponse> requestPromoCode(@Url String url, @Body RequestBody body);

    @PUT
    Observable<MessageResponse> revealIdentity(@Url String url);

    @PUT
    Observable<MessageResponse> updateUser(@Url String url, @Body RequestBody body);

    /**
     * The address is fixed in the annotation, so callers pass only the body.
     */
    @POST("https://api.social-app.example/me/devices")
    Single<MessageResponse> sendNotificationToken(@Body RequestBody body);

    @PUT
    Single<MessageResponse> updateNotifications(@Url String url, @Body RequestBody body);

    @PUT
    Observable<MessageResponse> endConvo(@Url String url, @Body RequestBody body);

}
