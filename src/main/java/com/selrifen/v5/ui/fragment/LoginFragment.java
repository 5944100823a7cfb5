/*
 * Drives the sign-in screen: username and password login, a device-level quick login, Facebook and
 * Google sign-in, and buttons that open phone login or registration in a new BaseActivity. Each
 * login path sets the shared loginType, shows the progress dialog, sends credentials or a provider
 * token through NetworkOperator, and parses a JSON reply whose status must be true and whose
 * error_code must be 0. Success goes through loginSuccess, or an inline equivalent for quick
 * login, which stores the session, tracks the event, posts a GMOUserLoginResult on the EventBus
 * under LoginSuccess and finishes the host activity. initVariables must run before onCreateView,
 * since the view setup reads the preferences helper created there.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.libs.kayvannj.PermissionUtil;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.BaseFragment;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own Facebook login callback, Google connection-failure listener and click listener
 * for every login button, so one instance receives all provider results.
 */
public class LoginFragment extends BaseFragment implements FacebookCallback<LoginResult>, GoogleApiClient
        .OnConnectionFailedListener, View.OnClickListener {

    private static final String TAG = "GamotaSDK_" + LoginFragment.class.getSimpleName();
    /**
     * Request code for the Google sign-in intent; onActivityResult hands only results with this
     * code to the Google handler.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Request code used when Google needs the user's consent before it issues a token inside
     * RetrieveTokenTask.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;

    // [BEGIN mapping view]
    private CallbackManager callbackManager;
    private EditText editUserName;
    private EditText editPassword;
    private Button btnLogin;
    private Button btnLoginGoogle;
    private Button btnPhone;
    private Button btnPlayNow;
    private Button btnLoginFacebook;
    private ProgressDialog progressDialog;
    private ImageButton btnClose;
    private LinearLayout layoutAge18;
    private ImageView logoAge18;
    private TextView tvWarningMessage;
    // [END mapping view]

    private GamotaPreferencesHelper preferenceHelper;
    private long mLastClickTime = 0;
    /**
     * Which provider the current attempt uses; each entry point sets it before its network call
     * and it is read back when the response arrives, so it decides how the finished login is
     * stored and tracked.
     */
    private String loginType = "login_appota";
    private PermissionUtil.PermissionRequestObject mRequestObject;
    /**
     * Google sign-in client built in initGoogleClient with the email scope; here it is only used
     * to create the sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;
    private NetworkOperator networkOperator;

    /**
     * True while the Play button's path runs; it tells the failure branch in login that the stored
     * quick-login credentials were rejected.
     */
    private boolean isQuickLogin = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        // The shared network and preference singletons are initialised with this fragment's
        // context before any request or read.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user can't close the spinner while a request is pending; only
        // dimissDialog closes it.
        progressDialog.setCancelable(false);
        // facebook sdk login
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // Facebook results that onActivityResult passes to callbackManager reach onSuccess,
        // onCancel or onError on this fragment.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login, container, false);
        ButterKnife.bind(this, mParent);
        // Registered here and unregistered in onDestroy, so the LoginSuccess subscriber at the
        // bottom stays live until then.
        EventBus.getDefault().register(this);

        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editLoginName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        btnLogin = ButterKnife.findById(mParent, R.id.com_gamota_btnLogin);
        btnLoginFacebook = ButterKnife.findById(mParent, R.id.com_gamota_btn_fb);
        btnLoginGoogle = ButterKnife.findById(mParent, R.id.com_gamota_btn_gg);
        btnPhone = ButterKnife.findById(mParent, R.id.com_gamota_btn_phone);
        btnPlayNow = ButterKnife.findById(mParent, R.id.com_gamota_btnPlay);
        layoutAge18 = ButterKnife.findById(mParent, R.id.ln_com_gamota_logo_age18);
        logoAge18 = ButterKnife.findById(mParent, R.id.com_gamota_logo_age18);
        tvWarningMessage = ButterKnife.findById(mParent, R.id.tvWarningMessage);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);

        initGoogleClient();
        // Runs after the views above are bound, because it writes into the age-warning views.
        setup18Warning();


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button reports the dismissal to the SDK callback when one is set, then
                // closes the activity.
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onCloseLoginView();
                }
                getActivity().finish();
            }
        });

        // prefill the last username used for a normal login
        if(!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUsername())){
            // Set before the watcher below is attached, so this prefill alone doesn't change the
            // login button's enabled state.
            editUserName.setText(preferenceHelper.getCacheLoginSessionUsername());
        }
        // The login button needs both fields, so one watcher serves both
        TextWatcher loginFieldsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: a filled user name with an empty password disables the button; once
                // both fields are non-empty it is enabled.
                if (TextUtils.isEmpty(editUserName.getText()) || TextUtils.isEmpty(editPassword.getText())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        };
        editUserName.addTextChangedListener(loginFieldsWatcher);
        editPassword.addTextChangedListener(loginFieldsWatcher);

        // Login, provider and navigation buttons all go to onClick, which dispatches on the view
        // id.
        btnLogin.setOnClickListener(this);
        btnLoginFacebook.setOnClickListener(this);
        btnLoginGoogle.setOnClickListener(this);

        btnPlayNow.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        ButterKnife.findById(mParent, R.id.com_gamota_btnRegister).setOnClickListener(this);

        setLanguage(preferenceHelper.getLang());
        return mParent;
    }


    @Override
    public void loadData() {

    }

    private void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Hides the warning first and shows it only when the stored age-warning flag is set, with the
     * stored message and either the stored remote image (avatar as placeholder and on error) or
     * the bundled age18 drawable when no image URL is stored.
     */
    private void setup18Warning() {
        boolean isLoadAge = preferenceHelper.getAgeWarningStatus();
        layoutAge18.setVisibility(View.GONE);
        if (isLoadAge) {
            layoutAge18.setVisibility(View.VISIBLE);
            tvWarningMessage.setText(preferenceHelper.getAgeWarningMessage());
            if (!TextUtils.isEmpty(preferenceHelper.getAgeWarningImage())) {
                // show image age 18
                Picasso.with(mContext)
                        .load(preferenceHelper.getAgeWarningImage()).placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar).into(logoAge18);
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.age18).placeholder(R.drawable.age18).into(logoAge18);
            }
        }

    }

    /**
     * Sends username and password to the normal login endpoint; success goes to loginSuccess,
     * otherwise it shows the server message or, for a quick-login attempt, discards the stored
     * quick-login credentials and device id and asks for a fresh quick account.
     */
    private void login(final String username, final String password) {
        // Offline, the error is posted on the bus under LoginError as well as shown as a toast,
        // and no request is sent.
        if (!Util.isNetworkConnected(mContext)) {
            EventBus.getDefault().post("Bạn hãy kiểm tra lại kết nối mạng", "LoginError");
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        showDialog();
        // Set even on the Play button's stored-credential path, so that login is saved and tracked
        // as a normal one.
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first so the dialog closes on every branch below, parse failures
                // included.
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "game/login");
                JSONObject responseObj = JsonUtil.getResponseData(response);
                // A body that yields no JSON object ends here with only the dialog closed and no
                // message shown.
                if (responseObj != null) {
                    try {
                        boolean status = responseObj.getBoolean("status");
                        int errorCode = responseObj.getInt("error_code");
                        // Both must hold: status true with a nonzero error_code still counts as a
                        // failure.
                        if (status && errorCode == 0) {
                            // parse data
                            JSONObject dataObject = responseObj;
                            // User fields may sit under data or at the top level of the reply;
                            // both shapes are accepted.
                            if (responseObj.has("data")) {
                                dataObject = responseObj.getJSONObject("data");
                            }
                            loginSuccess(dataObject);

                        } else {
                            // login with stored quick login credentials failed
                            if (isQuickLogin) {
                                // reset gmoDeviceId;
                                preferenceHelper.clearGmoDeviceId();
                                preferenceHelper.clearQuickLoginUsername();
                                preferenceHelper.clearQuickLoginPassword();
                                preferenceHelper.clearForceUpdateInfoQuickLogin();
                                // After the rejected credentials are cleared, quickLogin requests
                                // a new account; it doesn't pass back through this method, so this
                                // branch can't repeat itself.
                                quickLogin();
                            } else{
                                // getString throws when message is absent, and the catch below
                                // then shows the default error instead.
                                showErrorWithMessage(responseObj.getString("message"));
                            }
                            // The API error is tracked only when a message exists.
                            if (responseObj.has("message")) {
                                String message = responseObj.getString("message");
                                // track API error
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/login", errorCode, message);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parsing or storage failure, including one thrown from loginSuccess,
                        // ends in the generic error toast.
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dimissDialog();
                throwable.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Shared success path for normal, Facebook and Google logins: persists the user data under the
     * current loginType, tracks it, posts a login result built from the saved preferences and
     * closes the activity. dataObject must contain user_id, or the caller's catch shows the
     * default error after the data is already saved.
     */
    private void loginSuccess(JSONObject dataObject) throws JSONException {
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, dataObject, getActivity());
        // Example: login_appota is tracked as login_normal, while login_facebook and login_google
        // are tracked unchanged.
        String type = loginType.equals("login_appota") ? "login_normal" : loginType;
        trackEventLogin(type, dataObject.getString("user_id"));

        // Built from encryptedPreferences after the save above wrote them, so these two steps must
        // stay in this order.
        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences),
                "LoginSuccess");

        // save more data if login normal;
        if (loginType.equals("login_appota")) {
            // Only a normal login caches its user id and name; onCreateView uses the cached name
            // to prefill the field on the next opening.
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString
                    ("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString
                    ("userName", ""));
        }

        getActivity().finish();
    }


    /**
     * Records the login both in Firebase Analytics and with the server's event endpoint, passing
     * an empty package version name.
     */
    private void trackEventLogin(String type, String user_id) {

        GMOFBEventTracking.trackEventLogin(mFirebaseAnalytics, type, user_id);
        saveEventTracking(type, "");
    }

    /**
     * Asks the server for a quick-login account on this device without credentials. Unlike the
     * other paths it stores the session itself: it expects data as an array, takes the first
     * element, writes tokens and profile into encryptedPreferences and builds the
     * GMOUserLoginResult directly instead of calling loginSuccess.
     */
    private void quickLogin() {
        if (!Util.isNetworkConnected(mContext)) {
            // Offline here uses the string resource and posts nothing under LoginError, unlike
            // login.
            ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        // Stays login_quick for storage and tracking; trackEventLogin receives it without the
        // mapping loginSuccess applies.
        loginType = "login_quick";

        networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"game/quickLogin");
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");
                        if (status && errorCode == 0) {
                            JSONArray dataArr = jsonObject.getJSONArray("data");
                            // An empty array counts as a failure and shows the server message.
                            if (dataArr.length() > 0) {
                                JSONObject data = dataArr.getJSONObject(0);
                                JSONObject token = data.getJSONObject("token");
                                // apply writes asynchronously, which is fine here because the
                                // result object below is filled from data and token directly, not
                                // from these preferences.
                                encryptedPreferences.edit()
                                        .putString("accessToken", token.getString("access_token"))
                                        .putString("verifyToken", token.getString("verify_token"))
                                        .putString("userId", data.getString("user_id"))
                                        .putString("userName", data.getString("username"))
                                        .putString("userEmail", data.getString("email"))
                                        .putString("loginType", loginType)
                                        .putBoolean("isLogin", true)
                                        .putBoolean("shouldUpdateInfo", data.getBoolean(
                                                "require_update_password"))
                                        .putInt("firstLogin", jsonObject.getInt(
                                                "first_login"))
                                        .apply();

                                // create loginResult Object
                                GMOUserLoginResult loginResult = new GMOUserLoginResult();
                                loginResult.setUserName(data.getString("username"));
                                loginResult.setLoginType(loginType);
                                loginResult.setUserId(data.getString("user_id"));
                                loginResult.setEmail(data.getString("email"));
                                loginResult.setVerifyToken(token.getString("verify_token"));
                                loginResult.setAccessToken(token.getString("access_token"));
                                loginResult.setPackageName(mContext.getPackageName());

                                // tracking user;
                                trackEventLogin(loginType, data.getString("user_id"));

                                // send back loginResult to game
                                EventBus.getDefault().post(loginResult, "LoginSuccess");

                                // close the login screen
                                getActivity().finish();

                            } else {
                                showErrorWithMessage(jsonObject.getString("message"));
                            }
                        } else {

                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                // track API error
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/quickLogin", errorCode, message);
                            }

                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                dimissDialog();
                showErrorDefault();
            }
        });
    }

    /**
     * Starts the Facebook SDK login from this fragment with profile, email and friends
     * permissions; the result comes back through onActivityResult into callbackManager and then
     * onSuccess, onCancel or onError.
     */
    private void loginFacebook() {
        if (!Util.isNetworkConnected(mContext)) {
            showErrorWithMessage("Bạn hãy kiểm tra lại kết nối mạng");
            return;
        }
        loginType = "login_facebook";
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email",
                "user_friends"));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Exchanges the Facebook access token for a session on the server.
        loginToFacebook(loginResult.getAccessToken().getToken());
    }

    @Override
    public void onCancel() {
        // A user cancel shows the same generic error as a failure.
        showErrorDefault();
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        showErrorDefault();
    }

    /**
     * Posts the Facebook token to the server and handles the reply like the normal login, without
     * the quick-login recovery branch.
     */
    private void loginToFacebook(String accessToken) {
        showDialog();
        networkOperator.loginFacebook(accessToken, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"game/login_facebook");
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");
                        if (status && errorCode == 0) {
                            // parse data;
                            JSONObject dataObject = jsonObject;
                            if (jsonObject.has("data")) {
                                dataObject = jsonObject.getJSONObject("data");
                            }
                            loginSuccess(dataObject);
                        } else {

                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                // track API error
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/login_facebook", errorCode, message);
                            }

                            // A missing message makes getString throw here, which the catch turns
                            // into the generic error.
                            showErrorWithMessage(jsonObject.getString("message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dimissDialog();
                throwable.printStackTrace();
                showErrorDefault();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first; only results with RC_SIGN_IN
        // are then parsed as Google sign-in.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the pending request object held in mRequestObject.
        mRequestObject.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * Launches Google's sign-in intent; the chosen account returns in onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        loginType = "login_google";
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(
                mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Only a successful result continues, fetching an OAuth token for the account's email on a
        // background thread.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            new RetrieveTokenTask().execute(acct.getEmail());
        }
    }

    // AsyncTask để lấy mã Token.
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread because GoogleAuthUtil.getToken blocks on the network; the token
         * stays null when any of the caught exceptions occurs.
         */
        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            // OAuth2 scope string asking for profile and email access.
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // Google needs the user's consent first, so its consent screen is opened with
                // REQ_SIGN_IN_REQUIRED.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        /**
         * Back on the main thread, sends the token to the server and parses the reply the same way
         * as the other providers.
         */
        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            showDialog();
            networkOperator.loginGoogle(token, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JsonUtil.getResponseHTTPStatus(response,mFirebaseAnalytics,"game/login_google");
                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject != null) {
                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int errorCode = jsonObject.getInt("error_code");
                            if (status && errorCode == 0) {
                                // parse data;
                                JSONObject dataObject = jsonObject;
                                if (jsonObject.has("data")) {
                                    dataObject = jsonObject.getJSONObject("data");
                                }
                                loginSuccess(dataObject);
                            } else {

                                if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    // track API error
                                    GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "game/login_google", errorCode, message);
                                }

                                showErrorWithMessage(jsonObject.getString("message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDefault();
                        }
                    }
                    // Here the dialog is closed after parsing rather than before it, on both the
                    // success and error branches.
                    dimissDialog();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    dimissDialog();
                    showErrorDefault();
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showErrorDefault();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.com_gamota_btnLogin) {
            isQuickLogin = false;
            login(editUserName.getText().toString(), editPassword.getText().toString());
        } else if (id == R.id.com_gamota_btn_fb) {
            // Provider logins clear the cached username on click, so a name from an earlier normal
            // login isn't prefilled next time.
            preferenceHelper.clearCacheLoginSessionUsername();
            loginFacebook();
        } else if (id == R.id.com_gamota_btn_phone) {
            // Phone login and registration open in a new BaseActivity whose fragment extra names
            // the screen to show; this screen isn't finished here.
            Intent intent = new Intent(mContext, BaseActivity.class);
            intent.putExtra("fragment", "LoginPhoneFragment");
            mContext.startActivity(intent);
        } else if (id == R.id.com_gamota_btnRegister) {
            Intent intent = new Intent(mContext, BaseActivity.class);
            intent.putExtra("fragment", "Register");
            mContext.startActivity(intent);
        } else if (id == R.id.com_gamota_btn_gg) {
            preferenceHelper.clearCacheLoginSessionUsername();
            signIn();
        } else if (id == R.id.com_gamota_btnPlay) {
            preferenceHelper.clearCacheLoginSessionUsername();
            isQuickLogin = true;
            // Stored quick-login credentials are reused through the normal login call, with the
            // password kept Base64-encoded and decoded here; without both values the server is
            // asked for a new quick account.
            if(!TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername()) && !TextUtils.isEmpty(preferenceHelper.getQuickLoginPassword())){
                byte[] data = Base64.decode(preferenceHelper.getQuickLoginPassword(), Base64.DEFAULT);
                // new String decodes the bytes with the platform default charset.
                login(preferenceHelper.getQuickLoginUsername(), new String(data));
            }else {
                quickLogin();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reports the event to the server without waiting on it; both callbacks ignore the outcome.
     */
    private void saveEventTracking(String type, String package_version_name) {

        networkOperator.saveEventTracking(type, package_version_name, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });

    }

    private void showDialog() {
        // The guards keep repeated show calls harmless when requests overlap.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        // Checking isShowing lets every callback call this unconditionally, even if the dialog is
        // already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showErrorDefault() {
        // Generic error toast used for network failures, cancels and unparsable replies.
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

    /**
     * Subscribed to the same LoginSuccess tag this fragment posts on success, so a post carrying a
     * GMOUserLoginResult closes the host activity.
     */
    @Subscriber(tag = "LoginSuccess")
    private void onLoginSuccess(GMOUserLoginResult login) {
        getActivity().finish();
    }
}
