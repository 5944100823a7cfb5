// Stand-in for the Facebook login screen: returns "fb.<facebook_user_id extra>" as access_token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class FacebookActivity extends Activity {

    public static final String EXTRA_USER_ID = "facebook_user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // No login screen is shown, and an empty or missing extra cancels.
        if (TextUtils.isEmpty(userId)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, "fb." + userId));
        }
        finish();
    }
}
