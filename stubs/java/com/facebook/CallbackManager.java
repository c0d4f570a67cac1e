// Stand-in for the Facebook SDK's CallbackManager (sign-in service not rebuilt). The stand-in
// LoginButton signs in without starting another activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {
    private CallbackManager() {
    }

    /** Returns whether the result belonged to a Facebook sign-in; the stand-in starts none. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
