/*
 * Builds the networking stack as singletons: Gson feeds the converter factory, which joins the
 * RxJava2 call adapter and the OkHttp client to produce Retrofit. The client wraps a disk cache
 * and three interceptors, and two of them share the same data store, bus and FirebaseAuth
 * singletons. Every provider is singleton-scoped, so all services made from Retrofit reuse one
 * client and one cache.
 */
package com.velredex.android.di

import android.content.Context

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.velredex.android.Util.AuthorizationInterceptor
import com.velredex.android.Util.RxBus
import com.velredex.android.Util.UserDataStore
import com.velredex.android.networking.ApiResponseInterceptor
import com.velredex.android.networking.converters.GsonDateConverter
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import dagger.Module
import dagger.Provides

import java.lang.reflect.Type
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun providesRetrofit(
            gsonConverterFactory: GsonConverterFactory,
            rxJava2CallAdapterFactory: RxJava2CallAdapterFactory,
            okHttpClient: OkHttpClient
    ): Retrofit {
        // Retrofit requires the base URL to end with a slash, and service paths are resolved
        // against it.
        return Retrofit.Builder()
                .baseUrl("https://backend.example/")
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJava2CallAdapterFactory)
                .client(okHttpClient)
                .build()
    }

    @Provides
    @Singleton
    fun providesOkHttpClient(
            cache: Cache,
            apiResponseInterceptor: ApiResponseInterceptor,
            authorizationInterceptor: AuthorizationInterceptor
    ): OkHttpClient {
        // Connects must finish within 10 seconds, while each read or write may take up to 60.
        val builder = OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

        // Application interceptors run in the order they are added, so the authorization and
        // response interceptors see the original host before the backend rewrite below changes it.
        builder.addInterceptor(authorizationInterceptor)
        builder.addInterceptor(apiResponseInterceptor)
        // Set, the system property velredex.backend (e.g. http://127.0.0.1:8080) takes every request
        // to that backend, path and query kept.
        builder.addInterceptor { chain ->
            val backend = System.getProperty("velredex.backend")?.toHttpUrl()
            val request = chain.request()
            chain.proceed(if (backend == null) request else request.newBuilder().url(request.url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build()).build())
        }

        val client = builder.build()
        // The response interceptor receives the finished client, which already contains it, so
        // this hand-off can only happen after build().
        apiResponseInterceptor.setClient(client)
        return client
    }


    @Provides
    @Singleton
    fun providesOkhttpCache(context: Context) : Cache {
        val cacheDir = context.cacheDir
        // This is 10,485,760 bytes under the app cache directory, and Cache takes the size as a
        // Long.
        val cacheSize = 10 * 1024 * 1024 // 10 MiB
        return Cache(cacheDir, cacheSize.toLong())
    }

    @Provides
    @Singleton
    fun providesGson(): Gson {
        val gsonBuilder = GsonBuilder()
        // Lenient parsing lets the reader accept JSON that strict mode rejects, such as unquoted
        // names.
        gsonBuilder.setLenient()
        gsonBuilder.registerTypeAdapter(Date::class.java, GsonDateConverter())
        // Numeric values are read as booleans (non-zero is true), JSON booleans are kept, anything else becomes null
        gsonBuilder.registerTypeAdapter(Boolean::class.javaObjectType, object : JsonDeserializer<Boolean> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Boolean? {
                // An object or array here makes asJsonPrimitive throw. A string such as "true" is
                // a primitive, but it is neither boolean nor number, so it ends up null.
                val jsonPrimitive = json.asJsonPrimitive
                if (jsonPrimitive.isBoolean) {
                    return jsonPrimitive.asBoolean
                }
                if (jsonPrimitive.isNumber) {
                    // For example, 2 becomes true and 0 becomes false.
                    return json.asInt != 0
                }
                return null
            }
        })
        val gson = gsonBuilder.create()

        return gson
    }

    @Provides
    @Singleton
    fun providesGsonConverterFactory(gson: Gson): GsonConverterFactory{
        return GsonConverterFactory.create(gson)
    }

    @Provides
    @Singleton
    fun providesRxJavaCallAdapterFactory(): RxJava2CallAdapterFactory{
        return RxJava2CallAdapterFactory.create()
    }

    @Provides
    @Singleton
    fun providesAuthorizationHeaderInterceptor(
            userDataStore : UserDataStore,
            firebaseAuth: FirebaseAuth,
            bus : RxBus
    ): AuthorizationInterceptor {
        return AuthorizationInterceptor(userDataStore, firebaseAuth, bus)
    }

    @Provides
    @Singleton
    fun providesJwtInterceptor(
            userDataStore: UserDataStore,
            bus: RxBus,
            firebaseAuth: FirebaseAuth
    ): ApiResponseInterceptor {
        return ApiResponseInterceptor(userDataStore, bus, firebaseAuth)
    }

    @Provides
    @Singleton
    fun rxBus(): RxBus {
        // RxBus is referenced as a value, so every injection receives that same object.
        return RxBus
    }

}
