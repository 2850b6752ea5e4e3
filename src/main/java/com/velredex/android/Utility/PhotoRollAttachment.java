/*
 * A ConstraintLayout cell that inflates an attachment layout into itself and shows a photo or a
 * video thumbnail for an Attachment. The constructors and setAttachment all call init. On its
 * first run init inflates the layout; on every run it binds the child views and then, if an
 * attachment is set, loads images with Glide. Type 1 hides the video overlay and loads the
 * attachment URL. Types 2 to 4 show the overlay with a badge drawable for that type and load the
 * thumbnail URL instead.
 */
package com.velredex.android.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.velredex.android.DataModels.Attachment;
import com.velredex.android.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class PhotoRollAttachment extends ConstraintLayout {

    Attachment attachment;
    RoundedImageView imageSource;
    ConstraintLayout videoOverlay;
    ImageView videoSource;

    /**
     * The context given to the constructor, used as the Glide context for every load in init.
     */
    Context controllerActivity;

    /**
     * Replaces the attachment and runs init again. The layout is already inflated, so init only
     * reloads the images for the new type.
     */
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        init();
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public PhotoRollAttachment(Context context) {
        super(context);
        this.controllerActivity = context;
        init();
    }

    public PhotoRollAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.controllerActivity = context;
        init();
    }

    public PhotoRollAttachment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.controllerActivity = context;
        init();
    }

    public void init() {
        // imageSource serves as the "already inflated" flag. It is null until the first pass
        // assigns it, so later calls to init do not inflate a second copy of the layout into this
        // view.
        if ( imageSource == null ) {
            inflate( this.getContext() , R.layout.cell_attachment_photo_roll , this );
        }

        imageSource = findViewById(R.id.single_photo);
        videoSource = findViewById(R.id.video_source);
        videoOverlay = findViewById(R.id.video_overlay);

        // Without an attachment, as right after construction, init only binds the views. A type id
        // other than 1 to 4 leaves the views as they were.
        if ( attachment != null ) {
            switch ( attachment.getTypeId() ) {
                case 1:
                    //Image
                    videoOverlay.setVisibility(View.GONE);
                    Glide.with (controllerActivity).load(attachment.getUrl()).into(imageSource);
                    break;

                case 2:
                    // For video types the large view gets the thumbnail URL, not the media URL,
                    // and the overlay shows a badge for the source.
                    videoOverlay.setVisibility(View.VISIBLE);
                    Glide.with(controllerActivity).load(R.drawable.lyf_logo_white).into(videoSource);
                    Glide.with(controllerActivity).load(attachment.getThumbnailUrl()).into(imageSource);
                    break;

                case 3:
                    //Youtube
                    videoOverlay.setVisibility(View.VISIBLE);
                    Glide.with(controllerActivity).load(R.drawable.youtube).into(videoSource);
                    Glide.with(controllerActivity).load(attachment.getThumbnailUrl()).into(imageSource);
                    break;

                case 4:
                    //Vimeo
                    videoOverlay.setVisibility(View.VISIBLE);
                    Glide.with(controllerActivity).load(R.drawable.vimeo).into(videoSource);
                    Glide.with(controllerActivity).load(attachment.getThumbnailUrl()).into(imageSource);
                    break;
            }
        }
    }

}
