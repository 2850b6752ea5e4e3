/*
 * Declares two Retrofit calls, a POST and a PUT, each sending a caller-built RequestBody to a
 * caller-given address and parsing the reply into a UserPurchaseModel.
 */
package com.velredex.android.api;

import com.velredex.android.DataModels.Requests.UserPurchaseModel;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface LyfBillingService {

    @POST
    Single<UserPurchaseModel> createPurchase(@Url String url, @Body RequestBody requestBody);

    @PUT
    Single<UserPurchaseModel> createSubscription(@Url String url, @Body RequestBody requestBody);
}
