// Stand-in for the Facebook SDK's CallbackManager (Facebook Login, see login/LoginManager):
// Factory.create, onActivityResult.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** The stand-in's login reports straight to the callback, so no result is ever handled here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
