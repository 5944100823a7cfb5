/*
 * Collects a new account's username, password, confirmation and email, checks them locally,
 * registers through NetworkOperator and then immediately logs in with the same password. Control
 * runs from doRegister to register to login to loginSuccess. Each network step shows the shared
 * progress dialog before its request and dismisses it first in every callback. A server reply
 * counts as success only when status is true and error_code is 0; otherwise the server's message
 * is shown as a toast. A successful login saves the user data to encryptedPreferences, logs a
 * sign-up event, posts the login result on EventBus under LoginSuccess and finishes the hosting
 * activity.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterFragment extends BaseFragment {
    private static final String TAG = "RegisterFragment";
    private EditText editUserName, editPassword, editConfirmPassword, editEmail;
    private Button btnRegister;
    /**
     * Passed to Util.saveUserInfoLoginSuccess as the login kind. login() sets it to the same value
     * again before each request.
     */
    private String loginType = "login_appota";
    private ProgressDialog progressDialog;
    private NetworkOperator networkOperator;
    private FirebaseAnalytics mFirebaseAnalytics;

    private int firstLogin;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    /**
     * Creates the network helper, a non-cancelable progress dialog and the analytics instance from
     * mContext. register, login and the dialog helpers rely on these being set first.
     */
    @Override
    public void initVariables() {
        firstLogin = encryptedPreferences.getInt("firstLogin", 0);
        this.networkOperator = NetworkOperator.getInstance().init(mContext);
        this.progressDialog = new ProgressDialog(mContext);
        this.progressDialog.setCancelable(false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
        ButterKnife.bind(this, mParent);

        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        editConfirmPassword = ButterKnife.findById(mParent, R.id.com_gamota_editConfirmPassword);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);

        btnRegister = ButterKnife.findById(mParent, R.id.com_gamota_btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        // Applies the stored language to the freshly inflated views before they are returned.
        int lang = preferenceHelper.getLang();
        setLanguage(lang);
        return mParent;
    }

    /**
     * Checks run in order and stop at the first failure, which focuses that field and sets its
     * error. The username must be 6 to 16 characters, so 5 or 17 fail. The password must be at
     * least 6 characters, contain no whitespace and equal the confirmation. The email is not
     * checked here and is sent as typed.
     */
    private void doRegister(){
        // Matches any single whitespace character. find() reports a match anywhere in the text, so
        // "abc def" is rejected and "abcdef" passes.
        Pattern whitespacePattern = Pattern.compile("\\s");
        if (editUserName.getText().toString().length() < 6 || editUserName.getText().toString().length() > 16){
            editUserName.setFocusableInTouchMode(true);
            editUserName.requestFocus();
            editUserName.setError(mContext.getString(R.string.username_characters));
            return;
        }

        if (editPassword.getText().toString().length() < 6){
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError(mContext.getString(R.string.password_characters));
            return;
        }

        Matcher matcher = whitespacePattern.matcher(editPassword.getText().toString());
        if (matcher.find()){
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError(mContext.getString(R.string.password_contain_white_space));
            return;
        }

        if (!editPassword.getText().toString().equals(editConfirmPassword.getText().toString())){
            editConfirmPassword.setFocusableInTouchMode(true);
            editConfirmPassword.requestFocus();
            editConfirmPassword.setError(mContext.getString(R.string.password_not_match));
            return;
        }

        register();
    }

    private void register() {
        // With no connection, only the generic toast appears and no dialog is shown.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
            return;
        }
        showDialog();
        networkOperator.register(
                editUserName.getText().toString(),
                editPassword.getText().toString(),
                editEmail.getText().toString(),
                new CancelableCallback<ResponseBody>(TAG) {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dimissDialog();
                        // If JsonUtil returns null, the dialog is already dismissed and nothing
                        // more happens.
                        JSONObject jsonObject = JsonUtil.getResponseData(response);
                        if (jsonObject != null) {
                            try {
                                boolean status = jsonObject.getBoolean("status");
                                int errorCode = jsonObject.getInt("error_code");
                                if (status && errorCode == 0) {
                                    // The login uses the username returned by the server, not the
                                    // typed one. It reads the password field again at callback
                                    // time.
                                    login(jsonObject.getString("username"), editPassword.getText().toString());
                                } else {
                                    showErrorWithMessage(jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorDefault();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dimissDialog();
                        error.printStackTrace();
                        showErrorDefault();
                    }
                }
        );
    }

    private void login(String username, String password){
        // This offline check uses an error dialog with the no-connection text, unlike register,
        // which shows a toast.
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
            return;
        }
        showDialog();
        loginType = "login_appota";
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int errorCode = jsonObject.getInt("error_code");

                        if (status && errorCode == 0) {
                            // Handles both reply shapes: user fields are taken from data when it
                            // exists, otherwise from the top-level object.
                            JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : jsonObject;
                            loginSuccess(data);
                        } else {
                            showErrorWithMessage(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
                error.printStackTrace();
                showErrorDefault();
            }
        });
    }

    /**
     * Order matters. The user info must be saved before createLoginResult reads
     * encryptedPreferences to build the event payload, and the activity is finished last.
     */
    private void loginSuccess(JSONObject data) throws JSONException {
        Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, data, getActivity());
        GMOFBEventTracking.trackSignUp(mFirebaseAnalytics);
        EventBus.getDefault().post(Util.createLoginResult(getActivity(), encryptedPreferences), "LoginSuccess");
        getActivity().finish();
    }

    /**
     * The isShowing guards make repeated calls harmless, so the dismiss-then-show handoff between
     * register and login never stacks dialogs.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * The fixed fallback text shown for request failures, unreadable replies and a missing
     * connection during registration.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "C\u00f3 l\u1ed7i x\u1ea3y ra, vui l\u00f2ng th\u1eed l\u1ea1i");
    }

    private void showErrorWithMessage(final String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
