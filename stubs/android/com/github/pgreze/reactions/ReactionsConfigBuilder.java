// Small replacement of the pgreze reactions library's ReactionsConfigBuilder (see
// ReactionsConfig). Members: withReactions, withReactionTexts, withTextSize, withPopupGravity,
// withPopupColor, withPopupMargin, withHorizontalMargin, build.
package com.github.pgreze.reactions;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class ReactionsConfigBuilder {
    private final Context context;
    List<Reaction> reactions = new ArrayList<>();
    ReactionsConfig.TextProvider reactionTextProvider = index -> null;
    float textSize;
    int textColor = Color.WHITE;
    int reactionSize;
    int horizontalMargin;
    int verticalMargin;
    PopupGravity popupGravity = PopupGravity.DEFAULT;
    int popupMargin;
    int popupColor = Color.WHITE;
    int popupCornerRadius;

    public ReactionsConfigBuilder(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        textSize = 12 * density;
        reactionSize = Math.round(48 * density);
        horizontalMargin = Math.round(4 * density);
        verticalMargin = horizontalMargin;
        popupMargin = reactionSize;
        popupCornerRadius = Math.round(90 * density);
    }

    public ReactionsConfigBuilder withReactions(int[] drawableIds, ImageView.ScaleType scaleType) {
        reactions = new ArrayList<>();
        for (int id : drawableIds) reactions.add(new Reaction(ContextCompat.getDrawable(context, id), scaleType));
        return this;
    }

    public ReactionsConfigBuilder withReactionTexts(int arrayId) {
        final String[] texts = context.getResources().getStringArray(arrayId);
        reactionTextProvider = index -> index >= 0 && index < texts.length ? texts[index] : null;
        return this;
    }

    public ReactionsConfigBuilder withTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ReactionsConfigBuilder withPopupGravity(PopupGravity popupGravity) {
        this.popupGravity = popupGravity;
        return this;
    }

    public ReactionsConfigBuilder withPopupColor(int popupColor) {
        this.popupColor = popupColor;
        return this;
    }

    public ReactionsConfigBuilder withPopupMargin(int popupMargin) {
        this.popupMargin = popupMargin;
        return this;
    }

    public ReactionsConfigBuilder withHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
        return this;
    }

    public ReactionsConfig build() {
        return new ReactionsConfig(this);
    }
}
