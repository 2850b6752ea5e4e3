/*
 * Rounded, centre-cropped avatar that loads images through Glide from the hosting BaseActivity. By
 * default a tap opens the loaded URL fullscreen. Every load is skipped once that activity is
 * destroyed.
 */
package com.velredex.android.Utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.velredex.android.Activities.BaseActivity;
import com.velredex.android.DataModels.Attachment;
import com.velredex.android.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class LyfAvatar extends RoundedImageView {
    /**
     * The last URL given to loadImage; both the fullscreen tap and invalidateCache read it.
     */
    String loadedUrl = "";
    BaseActivity context;

    public LyfAvatar(Context context) {
        super(context);
        this.context = scanForActivity(context);
        init();
    }

    public LyfAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = scanForActivity(context);
        init();
    }

    public LyfAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = scanForActivity(context);
        init();
    }

    /**
     * A null or empty URL shows the template avatar and also disables the fullscreen tap.
     */
    public void loadImage(String url){
        if(context.isDestroyed()) return;
        loadedUrl = url;
        if (url == null || url.isEmpty()){
            Glide.with(context).load(R.drawable.template_avatar).into(this);
        } else {
            Glide.with(context).load(url).into(this);
        }
    }

    /**
     * Reloads the last URL with a time-based signature, so Glide treats it as a new cache key and
     * fetches it again.
     */
    public void invalidateCache(){
        if(context.isDestroyed()) return;
        if (loadedUrl == null || loadedUrl.isEmpty()){
            Glide.with(context).load(R.drawable.template_avatar).into(this);
        } else {
            Glide.with(context).load(loadedUrl).signature(new ObjectKey(System.currentTimeMillis())).into(this);
        }
    }

    /**
     * Clears loadedUrl, so a tap no longer opens anything fullscreen.
     */
    public void loadDrawable(Drawable drawable){
        if(context.isDestroyed()) return;
        loadedUrl = "";
        if (drawable != null){
            Glide.with(context).load(drawable).into(this);
        } else{
            Glide.with(context).load("").into(this);
        }
    }

    /**
     * Called by every constructor, so the fullscreen tap is on unless it is turned off later or
     * the listener is replaced.
     */
    public void init(){
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setFullscreenAction(true);
    }

    private void makeClicker(){
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedUrl == null || loadedUrl.equals("")){
                    return;
                }

                Attachment attachment = new Attachment();
                attachment.setTypeId(5);
                attachment.setUrl(loadedUrl);
                context.showFullscreenImageDialog(attachment, null);
            }
        });
    }

    public void setFullscreenAction(Boolean on){
        if (on){
            makeClicker();
        }else {
            setOnClickListener(null);
        }
    }

    /**
     * Unwraps nested ContextWrappers until it finds a BaseActivity, and returns null if there is
     * none.
     */
    private static BaseActivity scanForActivity(Context context) {
        if (context == null) return null;
        if (context instanceof BaseActivity) return (BaseActivity) context;
        if (context instanceof ContextWrapper) return scanForActivity(((ContextWrapper)context).getBaseContext());

        return null;
    }
}
