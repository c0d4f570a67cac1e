// Stand-in for the Facebook SDK's AccessToken (sign-in service not rebuilt). The stand-in
// LoginButton makes the token and sets it as the current one; it lives as long as the process.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * Calls back on the main thread: the stand-in sign-in service never expires a token, so a
     * refresh hands back the current one, or fails when nobody is signed in.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = currentAccessToken;
                if (current == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token"));
                } else {
                    callback.OnTokenRefreshed(current);
                }
            }
        });
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
