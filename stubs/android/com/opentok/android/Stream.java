// Stand-in for the OpenTok SDK's Stream (see Session): one end's published stream.
package com.opentok.android;

import java.util.UUID;

public class Stream {
    final PublisherKit publisher;
    private final String streamId = UUID.randomUUID().toString();

    Stream(PublisherKit publisher) {
        this.publisher = publisher;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean hasAudio() {
        return publisher.getPublishAudio();
    }
}
