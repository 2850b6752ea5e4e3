// Stand-in for the Branch SDK's BranchUniversalObject (see io.branch.referral.Branch): the share
// link is made from the content it is given, with no server: the "$deeplink_path" control
// parameter (a lyf:// link, which opens the app and comes back through the session callback),
// else "lyf://" and the canonical identifier. Members: get/set of canonical identifier, content
// description, content image url, content and local index mode, getShortUrl, CONTENT_INDEX_MODE.
package io.branch.indexing;

import android.content.Context;

import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    private String canonicalIdentifier = "";
    private String contentDescription;
    private String contentImageUrl;
    private CONTENT_INDEX_MODE contentIndexingMode = CONTENT_INDEX_MODE.PUBLIC;
    private CONTENT_INDEX_MODE localIndexMode = CONTENT_INDEX_MODE.PUBLIC;

    public String getShortUrl(Context context, LinkProperties linkProperties) {
        String path = linkProperties.getControlParams().get("$deeplink_path");
        if (path != null && !path.isEmpty()) return path;
        return "lyf://" + canonicalIdentifier.replaceFirst("^/+", "");
    }

    public String getCanonicalIdentifier() {
        return canonicalIdentifier;
    }

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public BranchUniversalObject setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public String getContentImageUrl() {
        return contentImageUrl;
    }

    public BranchUniversalObject setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
        return this;
    }

    public CONTENT_INDEX_MODE getContentIndexingMode() {
        return contentIndexingMode;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        this.contentIndexingMode = mode;
        return this;
    }

    public CONTENT_INDEX_MODE getLocalIndexMode() {
        return localIndexMode;
    }

    public BranchUniversalObject setLocalIndexMode(CONTENT_INDEX_MODE mode) {
        this.localIndexMode = mode;
        return this;
    }
}
