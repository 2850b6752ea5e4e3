// Stand-in for the OpenTok SDK's Publisher (see Session, PublisherKit): Builder(context).build,
// cycleCamera (which swaps between the front and back camera labels).
package com.opentok.android;

import android.content.Context;
import android.widget.TextView;

public class Publisher extends PublisherKit {
    private boolean backCamera;

    private Publisher(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    public void cycleCamera() {
        backCamera = !backCamera;
        ((TextView) getView()).setContentDescription(backCamera ? "back camera" : "front camera");
    }
}
