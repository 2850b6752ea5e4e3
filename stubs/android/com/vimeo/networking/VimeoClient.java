// Small replacement of vimeo-networking's VimeoClient (see Configuration): fetchContent GETs the
// given uri (e.g. /videos?query=...) from <backend> = the system property velredex.backend (e.g.
// http://127.0.0.1:8080), or from https://api.vimeo.com when it is unset, and hands the parsed
// answer to the callback on the main thread (a non-2xx answer or an error goes to failure).
// Like the library, it returns the call it has already enqueued.
// Members: initialize, getInstance, fetchContent.
package com.vimeo.networking;

import android.os.Handler;
import android.os.Looper;

import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.error.VimeoError;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VimeoClient {
    private static VimeoClient instance;

    private final Configuration configuration;
    private final OkHttpClient client;

    private VimeoClient(Configuration configuration) {
        this.configuration = configuration;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (configuration.cacheDirectory != null) builder.cache(new Cache(configuration.cacheDirectory, 10L * 1024 * 1024));
        client = builder.build();
    }

    public static synchronized void initialize(Configuration configuration) {
        instance = new VimeoClient(configuration);
    }

    public static synchronized VimeoClient getInstance() {
        if (instance == null) throw new AssertionError("Instance must be configured before use");
        return instance;
    }

    public <T> Call fetchContent(String uri, CacheControl cacheControl, final ModelCallback<T> callback) {
        String backend = System.getProperty("velredex.backend");
        String base = backend != null && !backend.isEmpty() ? backend.replaceAll("/+$", "") : "https://api.vimeo.com";
        Request.Builder request = new Request.Builder().url(base + uri).header("Accept", "application/vnd.vimeo.*+json;version=3.4");
        if (cacheControl != null) request.cacheControl(cacheControl);
        Call call = client.newCall(request.build());
        final Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.failure(new VimeoError(e.toString())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        String message = "HTTP " + answer.code();
                        main.post(() -> callback.failure(new VimeoError(message)));
                        return;
                    }
                    T model = configuration.deserializer.deserialize(answer.body().charStream(), callback.getObjectType());
                    main.post(() -> callback.success(model));
                } catch (RuntimeException e) {
                    main.post(() -> callback.failure(new VimeoError(e.toString())));
                }
            }
        });
        return call;
    }
}
