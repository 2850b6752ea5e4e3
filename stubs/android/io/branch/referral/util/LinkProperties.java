// Stand-in for the Branch SDK's LinkProperties (see io.branch.referral.Branch): control
// parameters, channel and feature.
package io.branch.referral.util;

import java.util.HashMap;
import java.util.Map;

public class LinkProperties {
    private final Map<String, String> controlParams = new HashMap<>();
    private String channel;
    private String feature;

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public Map<String, String> getControlParams() {
        return controlParams;
    }

    public String getChannel() {
        return channel;
    }

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getFeature() {
        return feature;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }
}
