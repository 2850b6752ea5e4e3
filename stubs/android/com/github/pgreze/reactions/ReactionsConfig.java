// Small replacement of the pgreze reactions library's ReactionsConfig (not served) for this app:
// what the app's reactions popup (Utility/Views/CustomReactionPopup) shows: the reactions, their
// texts, and the popup's size, margins, gravity and colours. Built by ReactionsConfigBuilder.
package com.github.pgreze.reactions;

import java.util.List;

public class ReactionsConfig {
    public final List<Reaction> reactions;
    /** The text shown over the reaction at an index, or null for none. */
    public final TextProvider reactionTextProvider;
    public final float textSize;
    public final int textColor;
    public final int reactionSize;
    public final int horizontalMargin;
    public final int verticalMargin;
    public final PopupGravity popupGravity;
    public final int popupMargin;
    public final int popupColor;
    public final int popupCornerRadius;

    public interface TextProvider {
        CharSequence textAt(int index);
    }

    ReactionsConfig(ReactionsConfigBuilder b) {
        reactions = b.reactions;
        reactionTextProvider = b.reactionTextProvider;
        textSize = b.textSize;
        textColor = b.textColor;
        reactionSize = b.reactionSize;
        horizontalMargin = b.horizontalMargin;
        verticalMargin = b.verticalMargin;
        popupGravity = b.popupGravity;
        popupMargin = b.popupMargin;
        popupColor = b.popupColor;
        popupCornerRadius = b.popupCornerRadius;
    }
}
