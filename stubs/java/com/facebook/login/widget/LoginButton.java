// Stand-in for the Facebook SDK's LoginButton (sign-in service not rebuilt). A click signs in as
// a stand-in account whose id and name are the default SharedPreferences values "fb_standin_id"
// and "fb_standin_name": it sets the current AccessToken (the id, ':', a random part, ':' and the
// name, which the backend replacement reads as Facebook would tell it) and the current Profile,
// then hands a LoginResult to the registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    /** The stand-in account grants whatever is asked, so the permissions are not kept. */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String id = prefs.getString("fb_standin_id", "1001");
        String name = prefs.getString("fb_standin_name", "Sam Tester");

        AccessToken accessToken = new AccessToken(
                id + ":" + UUID.randomUUID().toString().replace("-", "") + ":" + name);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(id, name));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
