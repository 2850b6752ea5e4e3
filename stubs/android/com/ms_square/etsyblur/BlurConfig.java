// Small replacement of etsyblur's BlurConfig (com.ms_square.etsyblur, not served; see
// BlurDialogFragment): the colour laid over the screen behind the dialog.
// Members: Builder (overlayColor, debug, build), overlayColor.
package com.ms_square.etsyblur;

import android.graphics.Color;

public class BlurConfig {
    public static final BlurConfig DEFAULT_CONFIG = new Builder().build();

    private final int overlayColor;

    private BlurConfig(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public int overlayColor() {
        return overlayColor;
    }

    public static class Builder {
        private int overlayColor = Color.TRANSPARENT;

        public Builder overlayColor(int overlayColor) {
            this.overlayColor = overlayColor;
            return this;
        }

        /** Debug drawing is not offered; the flag is accepted and ignored. */
        public Builder debug(boolean debug) {
            return this;
        }

        public BlurConfig build() {
            return new BlurConfig(overlayColor);
        }
    }
}
