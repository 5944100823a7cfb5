// Stand-in for Facebook's share dialog: an http(s) link is recorded and answered with onSuccess.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {

    public static final List<String> sharedLinks = Collections.synchronizedList(new ArrayList<String>());

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Uri url = content.getContentUrl();
        String scheme = url == null ? "" : url.getScheme();
        // Answers synchronously with no dialog shown, while Facebook's dialog answers later
        // through the CallbackManager's onActivityResult.
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(url.getHost())) {
            sharedLinks.add(url.toString());
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException("Cannot share this link: " + url));
        }
    }
}
