// Stand-in for the OpenTok SDK's Stream (see Session): one end's published stream.
package com.opentok.android;

public class Stream {
    final PublisherKit publisher;

    Stream(PublisherKit publisher) {
        this.publisher = publisher;
    }

    public boolean hasAudio() {
        return publisher.getPublishAudio();
    }
}
