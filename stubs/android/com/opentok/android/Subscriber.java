// Stand-in for the OpenTok SDK's Subscriber (see Session): the other end's stream, shown as a
// labelled panel once subscribed. Members: Builder(context, stream).build, getView.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Subscriber {
    private final Stream stream;
    private final TextView view;

    private Subscriber(Context context, Stream stream) {
        this.stream = stream;
        view = new TextView(context);
        view.setBackgroundColor(Color.rgb(0x0D, 0x47, 0xA1));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("Connecting…");
    }

    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() {
            return new Subscriber(context, stream);
        }
    }

    public View getView() {
        return view;
    }

    void attach() {
        view.setText(stream.hasAudio() ? "Caller" : "Caller (muted)");
    }
}
