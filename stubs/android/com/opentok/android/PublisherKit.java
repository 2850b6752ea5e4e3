// Stand-in for the OpenTok SDK's PublisherKit (see Session): this end's camera, shown as a
// labelled panel. Members: getView, setPublisherListener, setPublishAudio, PublisherListener.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final TextView view;
    private PublisherListener listener;
    private boolean publishAudio = true;

    /**
     * A labelled green TextView stands in for the camera video that the SDK's getView shows.
     */
    PublisherKit(Context context) {
        view = new TextView(context);
        view.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("You");
    }

    public View getView() {
        return view;
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    /**
     * Only relabels here; the SDK stops or resumes sending microphone audio.
     */
    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
        view.setText(publishAudio ? "You" : "You (muted)");
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    void streamCreated(Stream stream) {
        if (listener != null) listener.onStreamCreated(this, stream);
    }

    void streamDestroyed(Stream stream) {
        if (listener != null) listener.onStreamDestroyed(this, stream);
    }
}
