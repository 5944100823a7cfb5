// Stand-in for Facebook's CallbackManager: turns the login screen's result into the callback's answer.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {

    public FacebookCallback<LoginResult> loginCallback;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled here, while Facebook's manager also dispatches
        // share requests by their own codes.
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("Facebook login failed (result " + resultCode + ")"));
        }
        return true;
    }
}
