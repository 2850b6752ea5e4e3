// Stand-in for the Branch SDK (served, but its sessions and links need Branch's servers): the
// session callback hands on the link the launch intent carries, its data Uri as "$deeplink_path"
// with "+clicked_branch_link" true (false when there is none), on the main thread.
// Members: enableLogging, getAutoInstance, sessionBuilder (withCallback, withData, init, reInit),
// BranchReferralInitListener.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(@Nullable JSONObject referringParams, @Nullable BranchError error);
    }

    public static void enableLogging() {
    }

    public static Branch getAutoInstance(Context context) {
        return INSTANCE;
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(@Nullable Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            report(data);
        }

        /** A new intent reached the activity: its data is the link. */
        public void reInit() {
            report(activity.getIntent() != null ? activity.getIntent().getData() : null);
        }

        private void report(@Nullable Uri link) {
            final JSONObject params = new JSONObject();
            try {
                params.put("+clicked_branch_link", link != null);
                if (link != null) params.put("$deeplink_path", link.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            final BranchReferralInitListener target = callback;
            if (target != null) {
                new Handler(Looper.getMainLooper()).post(() -> target.onInitFinished(params, null));
            }
        }
    }
}
