// Stand-in for Facebook's LoginManager: starts the stand-in login screen for a result.
package com.facebook.login;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 0xFB01;
    public static volatile int logOutCount;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).loginCallback = callback;
    }

    /**
     * Permissions are ignored.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FacebookActivity.class), REQUEST_CODE);
    }

    public synchronized void logOut() {
        // Only counts, while Facebook's logOut also clears the current access token.
        logOutCount++;
    }
}
