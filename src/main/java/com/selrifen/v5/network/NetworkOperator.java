/*
 * Sends the SDK's form-encoded POST requests through one lazily created instance. init must run
 * first: it binds the application context, opens the encrypted preferences and the preference
 * helper, and builds a Retrofit client for the current base address. Each public endpoint method
 * passes its path and name/value pairs to post. post merges those pairs over the common fields
 * read fresh from preferences and enqueues the call on the given callback. Calling init again
 * reuses the client unless the context or the base address has changed.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The SDK's calls to its backend: form POSTs to the manifest's com.gmo.apiUrl. Every call carries
 * api_key and device_id, and once logged in access_token and user_id; answers come back on the
 * main thread through the CancelableCallback passed last.
 */
public class NetworkOperator {

    /**
     * The login state that post reads is only readable when this matches the password used by
     * whoever wrote those encrypted preferences.
     */
    private static final String ENCRYPTION_PASSWORD = "<ENCRYPTION_PASSWORD>";
    /**
     * Created on first use by getInstance and shared by all callers.
     */
    private static NetworkOperator instance;

    /**
     * The application context last bound by init, compared by reference to decide whether the
     * preference objects must be reopened.
     */
    private Context context;
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * The address the current api was built for; init rebuilds the client when Util.getBaseUrl
     * returns a different string.
     */
    private String baseUrl;
    /**
     * Stays null until the first init, and post refuses to run while it is null.
     */
    private Api api;

    interface Api {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String path, @FieldMap Map<String, String> fields);
    }

    /**
     * The synchronized lock makes concurrent first calls share one instance instead of each
     * building its own.
     */
    public static synchronized NetworkOperator getInstance() {
        if (instance == null) {
            instance = new NetworkOperator();
        }
        return instance;
    }

    /** Binds to the application context and (re)builds the client when the base address changed. */
    public synchronized NetworkOperator init(Context ctx) {
        // Holding the application context rather than an activity keeps the singleton from
        // retaining a finished screen; ctx is used only when no application context is available.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // A repeated init with the same application context skips reopening both preference
        // objects.
        if (app != context) {
            context = app;
            encryptedPreferences = new EncryptedPreferences.Builder(app)
                    .withEncryptionPassword(ENCRYPTION_PASSWORD).build();
            preferenceHelper = GamotaPreferencesHelper.getInstance().init(app);
        }
        // The address is read again on every init, so a changed value takes effect on the next
        // call.
        String url = Util.getBaseUrl(app);
        if (api == null || !url.equals(baseUrl)) {
            baseUrl = url;
            // Each callback runnable is posted to the main looper, so every callback can update
            // views directly.
            final Handler main = new Handler(Looper.getMainLooper());
            // A server slower than these limits (15 s to connect, 30 s to read or write) ends in
            // the callback's onFailure with a timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .build()
                    .create(Api.class);
        }
        // Returning this lets callers chain calls, as in init(ctx).login(...).
        return this;
    }

    public void login(String username, String password, CancelableCallback<ResponseBody> callback) {
        // Example: login("a", "b", cb) posts api_key, device_id and, if logged in, access_token
        // and user_id, plus username=a and password=b to the base address followed by
        // "game/login".
        post("game/login", callback, "username", username, "password", password);
    }

    public void quickLogin(CancelableCallback<ResponseBody> callback) {
        post("game/quickLogin", callback);
    }

    public void loginFacebook(String token, CancelableCallback<ResponseBody> callback) {
        post("game/login_facebook", callback, "token", token);
    }

    public void loginGoogle(String token, CancelableCallback<ResponseBody> callback) {
        post("game/login_google", callback, "token", token);
    }

    public void register(String username, String password, String email, CancelableCallback<ResponseBody> callback) {
        post("game/register", callback, "username", username, "password", password, "email", email);
    }

    public void registerPhone(String phone, String password, String email, String fullname, String hash,
                              CancelableCallback<ResponseBody> callback) {
        // Only this call also sends appota_device_id, read from the encrypted preferences.
        post("game/register_phone", callback, "phone", phone, "password", password, "email", email,
                "fullname", fullname, "hash", hash, "appota_device_id", Util.getAppotaDeviceId(encryptedPreferences));
    }

    public void saveEventTracking(String eventName, String eventValue, CancelableCallback<ResponseBody> callback) {
        post("sdk/event-tracking", callback, "event_name", eventName, "event_value", eventValue);
    }

    public void SDKTracking(String eventType, String errMsg, CancelableCallback<ResponseBody> callback) {
        post("sdk/tracking", callback, "event_type", eventType, "err_msg", errMsg);
    }

    public void clientGetPaymentConfig(CancelableCallback<ResponseBody> callback) {
        post("sdk/payment-config", callback);
    }

    /**
     * Takes signature second; logReceiptConfirm takes the same four values in a different
     * parameter order but sends the same field names.
     */
    public void confirmPayment(String receipt, String signature, String state, String target,
                               CancelableCallback<ResponseBody> callback) {
        post("sdk/google-receipt-confirm", callback, "receipt", receipt, "signature", signature, "state", state,
                "target", target);
    }

    /**
     * The parameter order here is receipt, state, target, signature, unlike confirmPayment, so
     * callers must pass them by position accordingly.
     */
    public void logReceiptConfirm(String receipt, String state, String target, String signature,
                                  CancelableCallback<ResponseBody> callback) {
        post("sdk/log-receipt-confirm", callback, "receipt", receipt, "signature", signature, "state", state,
                "target", target);
    }

    public void IAPBotNotice(String channel, String message, CancelableCallback<ResponseBody> callback) {
        post("sdk/iap-notice", callback, "channel", channel, "message", message);
    }

    public void floatButtonConfig(String advertisingId, CancelableCallback<ResponseBody> callback) {
        post("sdk/float-button-config", callback, "advertising_id", advertisingId);
    }

    public void getSDKConfig(CancelableCallback<ResponseBody> callback) {
        post("sdk/config", callback);
    }

    public void getPhoneNumber(CancelableCallback<ResponseBody> callback) {
        post("user/phone", callback);
    }

    /** Adds the common fields (null pair values sent as "") and enqueues the call. */
    private void post(String path, CancelableCallback<ResponseBody> callback, String... pairs) {
        // Precondition: init must have run, otherwise this fails at once instead of failing later
        // on a null field.
        if (api == null) {
            throw new IllegalStateException("NetworkOperator.init(Context) was not called");
        }
        // Later puts overwrite earlier ones, so a pair named like a common field (for example
        // "user_id") replaces the common value.
        Map<String, String> fields = new HashMap<>();
        fields.put("api_key", Util.getApiKey(encryptedPreferences, context));
        fields.put("device_id", Util.getGMODeviceId(preferenceHelper));
        // The login fields are read on every call, so a login or logout affects the very next
        // request.
        if (encryptedPreferences.getBoolean("isLogin", false)) {
            fields.put("access_token", encryptedPreferences.getString("accessToken", ""));
            fields.put("user_id", encryptedPreferences.getString("userId", ""));
        }
        // Names and values alternate in pairs; with an odd count the last name is dropped, since
        // for length 3 the loop stops at i = 2.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        // enqueue returns immediately; the result arrives later through the callback.
        api.post(path, fields).enqueue(callback);
    }
}
