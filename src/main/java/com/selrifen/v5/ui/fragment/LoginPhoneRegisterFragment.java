/*
 * Shows a registration form for a phone number passed in through the fragment arguments, checks
 * the password and email, and sends them to the server with a hash bound to the device. onCreate
 * reads the phone number and onCreateView puts it in the form. initVariables must have created the
 * network operator, progress dialog and analytics instance before submit is pressed. A successful
 * reply writes the token and account fields to encrypted preferences, posts a login result on the
 * event bus under "LoginSuccess", records analytics events and finishes the hosting activity. Any
 * failure shows a toast and leaves the form open.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class LoginPhoneRegisterFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "LoginPhoneRegisterFragment";

    private FirebaseAnalytics mFirebaseAnalytics;

    private NetworkOperator networkOperator;
    private String phoneNumber;
    /**
     * Nothing in this class reassigns this field, so every stored login type and tracking event
     * uses "login_phone".
     */
    private String loginType = "login_phone";
    private ProgressDialog progressDialog;

    private Button btnBack;
    private Button btnSubmit;
    private EditText editPhone,editPassword,editEmail,editFullname;

    private RelativeLayout powered;

    /**
     * Stores the phone under "phoneNumber" for onCreate to read back. onCreate calls getString on
     * getArguments() with no null check, so the fragment must be built through this method.
     */
    public static LoginPhoneRegisterFragment NewInstance(String phone){
        Bundle args = new Bundle();
        args.putString("phoneNumber",phone);
        LoginPhoneRegisterFragment fragment = new LoginPhoneRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        phoneNumber = args.getString("phoneNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login_phone_register, container, false);
        ButterKnife.bind(this, mParent);
        btnBack = ButterKnife.findById(mParent,R.id.btnBack);
        btnSubmit = ButterKnife.findById(mParent, R.id.com_gamota_button_submit);
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_edit_phone);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
        editEmail = ButterKnife.findById(mParent, R.id.com_gamota_edit_email);
        editFullname = ButterKnife.findById(mParent, R.id.com_gamota_edit_fullname);
        powered = ButterKnife.findById(mParent,R.id.powered);
        // The "powered" footer is shown only when getAWStatus() is true and is removed from layout
        // (GONE) otherwise.
        if (!preferenceHelper.getAWStatus()){
            powered.setVisibility(View.GONE);
        }else {
            powered.setVisibility(View.VISIBLE);
        }
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // This only fills the field. Submit sends the phoneNumber field taken from the arguments,
        // so edits the user makes to this text box are not sent.
        editPhone.setText(phoneNumber);
        return mParent;
    }

    @Override
    public void initVariables() {
        networkOperator  = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);
        // Not cancelable, so the user cannot close it while a request runs; only dimissDialog in
        // the request callbacks closes it.
        progressDialog.setCancelable(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void loadData() {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            // Back finishes the whole host activity rather than popping this fragment.
            getActivity().finish();
        } else if (id == R.id.com_gamota_button_submit) {
            doSubmitRegister();
        }
    }

    /**
     * Checks run in a fixed order: password empty, password whitespace, email empty, email format.
     * The first failure focuses its field, sets an error on it and stops. For example, "my pass"
     * with an empty email reports only the whitespace error. The full name is never checked and
     * may be sent empty.
     */
    private void doSubmitRegister() {
        // Matches any whitespace character
        Pattern passRegex = Pattern.compile("\\s");
        if (TextUtils.isEmpty(editPassword.getText().toString())) {
            // Making the field focusable in touch mode lets requestFocus succeed on touch devices,
            // so the error shows on that field.
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError("Password không được trống");
            return;
        } else if (passRegex.matcher(editPassword.getText().toString()).find()) {
            editPassword.setFocusableInTouchMode(true);
            editPassword.requestFocus();
            editPassword.setError(mContext.getString(R.string.password_contain_white_space));
            return;
        }
        if (TextUtils.isEmpty(editEmail.getText().toString())) {
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_empty));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
            editEmail.setFocusableInTouchMode(true);
            editEmail.requestFocus();
            editEmail.setError(mContext.getString(R.string.email_invalid));
            return;
        }
        String appotaDeviceId = Util.getAppotaDeviceId(encryptedPreferences);
        // The hash covers the device id, the phone number and the password only; the email and
        // full name are not part of it.
        String hash = Util.generateHashRegisterPhone(appotaDeviceId, phoneNumber, editPassword.getText().toString());
        registerPhone(phoneNumber, editPassword.getText().toString(), editEmail.getText().toString(),editFullname.getText().toString(), hash);

    }

    private void registerPhone(String phoneNumber,String password, String email,String fullname , String hash) {
        // When offline, no request is made and no dialog is shown, only the generic toast.
        if (!Util.isNetworkConnected(mContext)) {
            showErrorDefault();
        }else {
            showDialog();
            networkOperator.registerPhone(phoneNumber,password, email, fullname, hash, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Both callbacks close the dialog first, so it never stays up after a reply or
                    // failure.
                    dimissDialog();
                    JSONObject res = JsonUtil.getResponseData(response);
                    // When the body cannot be read as JSON, the method returns with no message to
                    // the user.
                    if (res == null) return;
                    try {
                        boolean status = res.getBoolean("status");
                        int errorCode = res.getInt("error_code");
                        // Both conditions are needed: status true with error_code 5 goes to the
                        // message branch. A missing status or error_code throws, and the catch
                        // shows the generic toast.
                        if (status && errorCode == 0) {
                            JSONObject data;
                            // Account fields are accepted either nested under "data" or at the top
                            // level of the reply.
                            if (res.has("data")) {
                                data = res.getJSONObject("data");
                            } else {
                                data = res;
                            }
                            loginSuccess(data);
                        } else {
                            String message = res.getString("message");
                            showErrorWithMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDefault();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    dimissDialog();
                    t.printStackTrace();
                    showErrorDefault();
                }
            });
        }
    }

    /**
     * Every getString in the editor chain runs before apply, so a missing field throws before
     * anything is saved; the caller's catch then shows the generic error. Order matters:
     * preferences are written, then the result is built and tracked, then it is posted, and only
     * then is the activity finished.
     */
    private void loginSuccess(JSONObject responseData) throws JSONException {
        JSONObject authData = responseData.getJSONObject("token");
        encryptedPreferences.edit().putString("accessToken", authData.getString("access_token"))
                .putString("userId", responseData.getString("user_id"))
                .putString("userName", responseData.getString("username"))
                .putString("userEmail", responseData.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("shouldUpdateInfo", responseData.getBoolean("require_update_password"))
                .putBoolean("isLogin", true)
                .apply();

        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(responseData.getString("username"));
        result.setLoginType(loginType);
        result.setUserId(responseData.getString("user_id"));
        result.setEmail(responseData.getString("email"));
        result.setAccessToken(authData.getString("access_token"));
        result.setPackageName(mContext.getPackageName());
        // With loginType "login_phone" this yields "login_phone"; only "login_appota" would be
        // renamed to "login_normal".
        String type = loginType.equals("login_appota") ? "login_normal" : loginType;
        trackEventLogin(type, responseData.getString("user_id"));
        // Listeners subscribed under the "LoginSuccess" tag receive the result before the activity
        // finishes on the next line.
        EventBus.getDefault().post(result, "LoginSuccess");
        getActivity().finish();
    }

    /**
     * A fixed message string rather than a string resource, so it does not follow the app
     * language.
     */
    private void showErrorDefault() {
        String msg = "Có lỗi xảy ra, vui lòng thử lại";
        ErrorNotifier.showErrorToast(mContext, msg);
    }

    private void showDialog() {
        // The isShowing checks make showDialog and dimissDialog safe to call twice in a row with
        // no effect.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showErrorWithMessage(String msg) {
        ErrorNotifier.showErrorToast(mContext, msg);
    }

    private void trackEventLogin(String loginType, String userId) {
        // Logs the login to Firebase Analytics, then sends the same event name to the server with
        // an empty value.
        GMOFBEventTracking.trackEventLogin(mFirebaseAnalytics, loginType, userId);
        saveEventTracking(loginType, "");
    }

    private void saveEventTracking(String eventName, String eventValue) {
        // Both callbacks are empty, so the result of the tracking request is ignored and nothing
        // is shown to the user.
        networkOperator.saveEventTracking(eventName, eventValue, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

}
