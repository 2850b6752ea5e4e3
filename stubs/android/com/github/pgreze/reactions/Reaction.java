// Small replacement of the pgreze reactions library's Reaction (see ReactionsConfig): one
// reaction's picture and how it is scaled.
package com.github.pgreze.reactions;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class Reaction {
    public final Drawable image;
    public final ImageView.ScaleType scaleType;

    public Reaction(Drawable image, ImageView.ScaleType scaleType) {
        this.image = image;
        this.scaleType = scaleType;
    }
}
