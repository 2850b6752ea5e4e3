/*
 * Inspects every OkHttp response and, on a 401 or 403, tries to repeat the request once with a
 * renewed Authorization header. intercept sends the request first and classifies it by path
 * segments and URL text. It then either retries with the stored bearer token, or forces a Firebase
 * ID token refresh through refreshToken before retrying. Both retry paths lock on the client given
 * to setClient and share lastAttempt, so for 2.5 seconds after a retry, further 401/403 responses
 * post an AuthorizationError on the bus instead of retrying.
 */
package com.velredex.android.networking;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.velredex.android.Util.RxBus;
import com.velredex.android.Util.UserDataStore;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiResponseInterceptor implements Interceptor
{
	private UserDataStore dataStore;
	private OkHttpClient httpClient;
	private FirebaseAuth firebaseAuth;
	private RxBus bus;

	/**
	 * Replaced by a new latch on each refresh; refreshToken waits on its own local copy, so this
	 * field only records the latest one.
	 */
	CountDownLatch lock = new CountDownLatch(1);

	/**
	 * Epoch milliseconds of the last retry, shared by both retry paths; 0 means no retry has
	 * happened yet.
	 */
	private Long lastAttempt = 0L;
    /**
     * VALID must stay first, because intercept treats any ordinal other than 0 as a failed
     * refresh.
     */
    enum TokenStatus {
        VALID,
        INVALID,
    }

	public ApiResponseInterceptor( UserDataStore dataStore, RxBus bus, FirebaseAuth firebaseAuth )
	{
		this.bus = bus;
		this.dataStore = dataStore;
		this.firebaseAuth = firebaseAuth;
	}

	/**
	 * Supplies the object both retry paths synchronize on; until it is set, a 401 or 403 that
	 * reaches a synchronized block throws NullPointerException.
	 */
	public void setClient( OkHttpClient httpClient )
	{
		this.httpClient = httpClient;
	}

	@Override
	public Response intercept( Chain chain ) throws IOException
	{
		// The request is sent unchanged first; the rebuilt request below is used only if this
		// response is a 401 or 403.
		Response response = chain.proceed( chain.request() );

		Request originalRequest = chain.request();

		Request newRequest = chain.request();

		Log.d("API", String.format("Response Code: %d, URL: %s", response.code(), response.request().url().toString()));

		// These checks match whole path segments, so a path ending in /users/me matches "me" but
		// one ending in /meetings does not; the "creation" and host checks below match anywhere in
		// the URL text.
		List<String> segments = originalRequest.url().pathSegments();

		boolean isTokenRequest = segments.contains("token");
		boolean isTokenReset = segments.contains("forgot") || segments.contains("reset");
		boolean isValidatingToken = segments.contains("validate");
		// Counts as a "me" request only while the stored auth token is not exactly the bare
		// "Bearer " prefix.
		boolean isDeviceTokenRequest = segments.contains("me") && !segments.contains("device") && !dataStore.getAuthToken().equals( "Bearer ");
		boolean skipValidToken = originalRequest.url().toString().contains( "creation" );

		boolean skipAuthToken = (isTokenRequest || isTokenReset || isValidatingToken || isDeviceTokenRequest || skipValidToken);

		// Because these tests search the whole URL string, a query value containing "vimeo" also
		// skips any retry.
		boolean skipRefresh = (isValidatingToken || originalRequest.url().toString().contains("googleapis") || originalRequest.url().toString().contains("youtu.be") || originalRequest.url().toString().contains("vimeo"));

		// Token validation and third-party hosts are not retried
		if (!skipRefresh)
        {
            if (skipAuthToken)
            {
                Request.Builder newRequestBuilder = originalRequest.newBuilder();
                newRequestBuilder.header("Accept", "application/json");

                setAuthHeader(newRequestBuilder, dataStore.getAuthToken());
                newRequest = newRequestBuilder.build();

                // These requests get no Firebase refresh; on 401 or 403 they are retried once with
                // whatever getBearerToken returns.
                if (response.code() == 401 || response.code() == 403)
                {
					// serializes retries across concurrent requests
					synchronized( httpClient )
					{
                        // don't refresh on second tries
                        dataStore.getBearerToken();

                        // Example: after a retry at 10000 ms, a second 401 at 11500 ms (1500 ms
                        // later) posts AuthorizationError instead of retrying, while one at 13000
                        // ms is retried again.
                        if (lastAttempt == 0 || (new Date().getTime() - lastAttempt) > 2500L)
                        {
                            lastAttempt = new Date().getTime();

                            try
                            {
                                setAuthHeader(newRequestBuilder, dataStore.getBearerToken());
                                newRequest = newRequestBuilder.build();

                                // discard the failed response
                                response.close();

                                // The retried response is returned as is, even if it is another
                                // 401 or 403, because chain.proceed passes on to the next
                                // interceptor rather than back through this check.
                                return chain.proceed(newRequest);
                            }
                            catch (IOException ex)
                            {
                                // Network failures go on to the OkHttp caller; any other exception
                                // is printed and control falls through to the final return of
                                // response.
                                throw ex;
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        else
                            {
                            // if we have two invalid tokens
								bus.post( new RxBusEvent.AuthorizationError() );
                        }
                    }
				}
            }
            else
            {
                Request.Builder newRequestBuilder = originalRequest.newBuilder();
                newRequestBuilder.header("Accept", "application/json");

                setAuthHeader(newRequestBuilder, dataStore.getAuthToken());


                // An AuthorizationError is posted as soon as the 401 or 403 is seen, before any
                // refresh, and posted again if the refresh or the retry fails.
                if (response.code() == 401 || response.code() == 403) {
                    bus.post( new RxBusEvent.AuthorizationError() );
                    synchronized( httpClient )
                    {
                        dataStore.getAuthToken();

                        if (lastAttempt == 0 || (new Date().getTime() - lastAttempt) > 2500L) {
                            lastAttempt = new Date().getTime();

                            try {
                                // Any status other than VALID returns the failed response without
                                // a retry.
                                if (refreshToken().ordinal() != 0)
                                {
                                    bus.post( new RxBusEvent.AuthorizationError() );

                                    return response;
                                }

                                if (dataStore.getAuthToken() != null) {

                                    setAuthHeader(newRequestBuilder, dataStore.getAuthToken());

                                    newRequest = newRequestBuilder.build();

                                    // discard the failed response
                                    response.close();

                                    return chain.proceed(newRequest);
                                }
                            } catch (IOException ex) {
                                throw ex;
                            } catch (Exception ex) {

                                bus.post(new RxBusEvent.AuthorizationError());

                                ex.printStackTrace();
                            }
                        } else {
                            // if we have two invalid tokens
                            bus.post(new RxBusEvent.AuthorizationError());
                        }
                    }
                }
            }
		}

		return response;
	}

	/**
	 * A token that already contains "Bearer" is used as given; otherwise it is prefixed, so "abc"
	 * becomes "Bearer abc". A null token leaves any existing Authorization header in place.
	 */
	private void setAuthHeader( Request.Builder builder, String token )
	{
		if( token != null ) {
		    if( token.contains( "Bearer" ) ) {
		        builder.header( "Authorization", String.format( "%s", token ) );
            }
            else
                {
                builder.header( "Authorization", String.format( "Bearer %s", token ) );
            }
		}
	}

	/**
	 * Forces a new ID token from the signed-in Firebase user and stores it, waiting at most 5
	 * seconds for the callback. The result only reflects whether a stored token is non-null
	 * afterwards, so after a timeout, or with no signed-in user, a previously stored token still
	 * counts as VALID.
	 */
	private TokenStatus refreshToken() throws InterruptedException
	{
		if( firebaseAuth == null )
		{
			// Falls back to the default instance when none was passed to the constructor.
			firebaseAuth = FirebaseAuth.getInstance();
		}

		if( firebaseAuth.getCurrentUser( ) != null )
		{
			// a fresh latch for every refresh, so each one waits for its own callback
			final CountDownLatch currentLock = new CountDownLatch(1);
			lock = currentLock;

			firebaseAuth.getCurrentUser( ).getIdToken( true ).addOnCompleteListener( new OnCompleteListener<GetTokenResult>( ) {
				@Override
				public void onComplete( Task<GetTokenResult> task )
				{
					currentLock.countDown();
					if( task.isSuccessful( ) )
					{
						dataStore.setAuthToken( task.getResult( ).getToken( ) );
					}
					else
					{
						bus.post( new RxBusEvent.AuthorizationError() );
					}
				}
			} );

			// lock.countDown(); is in firebase's success and fail calls
			currentLock.await( 5, TimeUnit.SECONDS );
		}

		if( dataStore.getAuthToken( ) != null )
		{
			return TokenStatus.VALID;
		}

		return TokenStatus.INVALID;
	}

}
