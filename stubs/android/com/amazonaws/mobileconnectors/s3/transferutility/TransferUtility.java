// Small replacement of the AWS SDK's TransferUtility (the S3 SDK is not served in usable form):
// uploads the file with an HTTP PUT to <backend>/s3/<bucket>/<key>, where <backend> is the system
// property velredex.backend (e.g. http://127.0.0.1:8080), or to the client's S3 endpoint when it
// is unset. upload(key, file) has no bucket: the key's first segment serves as one. The observer
// reports COMPLETED on a 2xx answer, else onError and FAILED.
// Members: builder (context, s3Client, transferUtilityOptions, build), upload.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final AmazonS3Client s3Client;
    private final ExecutorService executor;

    private TransferUtility(AmazonS3Client s3Client, TransferUtilityOptions options) {
        this.s3Client = s3Client;
        this.executor = Executors.newFixedThreadPool(Math.max(1, options.getTransferThreadPoolSize()), task -> {
            Thread thread = new Thread(task, "TransferUtility");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AmazonS3Client s3Client;
        private TransferUtilityOptions options = new TransferUtilityOptions();

        /**
         * The context is ignored here, so build never requires one, unlike the AWS SDK's builder,
         * which throws when no context was set.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        public Builder transferUtilityOptions(TransferUtilityOptions options) {
            this.options = options;
            return this;
        }

        public TransferUtility build() {
            if (s3Client == null) throw new IllegalArgumentException("AmazonS3 client is required please set using .s3Client(yourClient)");
            return new TransferUtility(s3Client, options);
        }
    }

    public TransferObserver upload(String key, File file) {
        return start(key, file);
    }

    public TransferObserver upload(String bucket, String key, File file) {
        return start(bucket + "/" + key, file);
    }

    private TransferObserver start(String path, File file) {
        TransferObserver observer = new TransferObserver(IDS.incrementAndGet());
        String backend = System.getProperty("velredex.backend");
        String url = (backend != null && !backend.isEmpty() ? backend.replaceAll("/+$", "") + "/s3" : s3Client.getEndpoint()) + "/" + path;
        executor.execute(() -> {
            try {
                put(url, file, observer);
                observer.finish(null);
            } catch (IOException | RuntimeException e) {
                observer.finish(e);
            }
        });
        return observer;
    }

    private static void put(String url, File file, TransferObserver observer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            long total = file.length();
            // The file goes up as a single unsigned PUT, whereas the AWS SDK signs its requests
            // with the client's credentials and splits large files into multipart uploads.
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    observer.progress(sent, total);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("Upload to " + url + " failed: HTTP " + code);
        } finally {
            connection.disconnect();
        }
    }
}
