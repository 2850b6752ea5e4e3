/*
 * Groups an attachment's local Uri and thumbnail with its remote uri, id, type, title and
 * description in public fields; isUploadedSuccessfully starts false until set.
 */
package com.velredex.android.DataModels;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

public class LocalAttachmentHolder implements Serializable {
    public Uri localUri;
    public Bitmap thumbnailBitmap;
    public String thumbnailUri;
    public Boolean isUploadedSuccessfully = false;
    public String remoteUri;
    public String attachment_id;
    public Integer type_id;
    public String title;
    public String description;
}
