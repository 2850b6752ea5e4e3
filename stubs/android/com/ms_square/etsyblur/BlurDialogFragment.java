// Small replacement of etsyblur's BlurDialogFragment (com.ms_square.etsyblur, not served) for
// this app: a dialog fragment that dims the screen behind it by the alpha of blurConfig()'s
// overlay colour (no blur is drawn). Members: blurConfig, and the DialogFragment it is.
package com.ms_square.etsyblur;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class BlurDialogFragment extends DialogFragment {
    protected BlurConfig blurConfig() {
        return BlurConfig.DEFAULT_CONFIG;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(Color.alpha(blurConfig().overlayColor()) / 255f);
        }
    }
}
