// Stand-in for the OpenTok SDK (its AAR needs native and v3 libraries that are not served): the
// sessions of one session id in this process are its two ends. connect reports onConnected; a
// stream published on one end reaches every other connected end as onStreamReceived, and is
// dropped there when its end disconnects; disconnect reports onDisconnected. Callbacks come on
// the main thread. Members: Builder(context, apiKey, sessionId).build, setSessionListener,
// connect, disconnect, publish, subscribe, SessionListener.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    private static final Map<String, List<Session>> CONNECTED = new HashMap<>();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public static class Builder {
        private final String sessionId;

        /**
         * Context and apiKey are ignored here; the SDK uses the API key to reach OpenTok's
         * servers.
         */
        public Builder(Context context, String apiKey, String sessionId) {
            this.sessionId = sessionId;
        }

        public Session build() {
            return new Session(sessionId);
        }
    }

    private final String sessionId;
    private final List<Stream> published = new ArrayList<>();
    private SessionListener listener;
    private boolean connected;

    private Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    public void connect(String token) {
        // Only emptiness is checked here; the SDK also rejects tokens that were not made for this
        // session id.
        if (sessionId == null || sessionId.isEmpty() || token == null || token.isEmpty()) {
            MAIN.post(() -> {
                if (listener != null) listener.onError(this, new OpentokError("Invalid session id or token"));
            });
            return;
        }
        List<Stream> existing = new ArrayList<>();
        synchronized (CONNECTED) {
            if (connected) return;
            connected = true;
            List<Session> ends = CONNECTED.computeIfAbsent(sessionId, id -> new ArrayList<>());
            for (Session other : ends) existing.addAll(other.published);
            ends.add(this);
        }
        MAIN.post(() -> {
            if (listener == null) return;
            listener.onConnected(this);
            for (Stream stream : existing) listener.onStreamReceived(this, stream);
        });
    }

    public void disconnect() {
        List<Session> others;
        List<Stream> dropped;
        synchronized (CONNECTED) {
            if (!connected) return;
            connected = false;
            List<Session> ends = CONNECTED.get(sessionId);
            ends.remove(this);
            if (ends.isEmpty()) CONNECTED.remove(sessionId);
            others = new ArrayList<>(ends);
            dropped = new ArrayList<>(published);
            published.clear();
        }
        MAIN.post(() -> {
            for (Session other : others) {
                for (Stream stream : dropped) if (other.listener != null) other.listener.onStreamDropped(other, stream);
            }
            for (Stream stream : dropped) stream.publisher.streamDestroyed(stream);
            if (listener != null) listener.onDisconnected(this);
        });
    }

    public void publish(PublisherKit publisher) {
        Stream stream = new Stream(publisher);
        List<Session> others;
        synchronized (CONNECTED) {
            if (!connected) return;
            published.add(stream);
            others = new ArrayList<>(CONNECTED.get(sessionId));
            others.remove(this);
        }
        MAIN.post(() -> {
            publisher.streamCreated(stream);
            for (Session other : others) if (other.listener != null) other.listener.onStreamReceived(other, stream);
        });
    }

    public void subscribe(Subscriber subscriber) {
        // Only attaches the subscriber locally; the SDK opens a media connection to receive the
        // remote stream.
        subscriber.attach();
    }
}
