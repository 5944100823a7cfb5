/*
 * Runs the in-app purchase screen. Once the Play Billing client connects, it fetches an encrypted
 * payment config from the server, fills a grid with the packages it lists, and on a tap launches
 * the Play purchase flow for the chosen SKU. Each finished purchase goes through four steps: its
 * JSON receipt is stored in a local log table, it is logged to the server, it is consumed, and it
 * is sent for confirmation. A confirmed order is reported to the host callback and its stored row
 * is deleted. On a failure, the stored receipt gets an error code and is posted to a notice
 * channel, and that row is deleted only when the notice succeeds.
 */
package com.selrifen.v5.ui.fragment;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PackagesGridAdapter;
import com.selrifen.v5.commons.BillingHelper;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.SpamClick;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import butterknife.ButterKnife;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.model.ReceiptInfo;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself as the billing client's PurchasesUpdatedListener. Its onClick and
 * onConsumeResponse bodies are empty, because the buttons, grid and consumption each use their own
 * anonymous listeners.
 */
public class UserGooglePaymentFragment extends BaseFragment implements View.OnClickListener, PurchasesUpdatedListener, ConsumeResponseListener {

    /**
     * Used only for the debug log of the decrypted payment config.
     */
    private final String TAG = getClass().getSimpleName();
    private EncryptedPreferences encryptedPreferences;
    private GamotaPreferencesHelper preferenceHelper;
    private ProgressDialog progressDialog;
    private GridView packagesItem;
    private Picasso picasso;
    private Button btnUpdateUserInfo;
    private ImageButton btnClose;
    private String packageID;
    /**
     * responseData and signature hold the original JSON and signature of the purchase being
     * handled. state starts empty and may be replaced by the host callback's payment state. target
     * is built by createTarget.
     */
    private String responseData, state = "", target, signature;
    private String appPackageName;
    private BillingClient billingClient;
    private long mLastClickTime = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    private NetworkOperator networkOperator;
    /**
     * Set when the payment config loads. The grid's item click indexes it by position, so it must
     * stay the same list the adapter was given.
     */
    List<PackagesModel> packagesList;
    LogReceiptHelper db;
    /**
     * Receipt of the purchase currently being handled. sendNoticeReceiptError and
     * deleteReceiptLocal key the local log table on its order id.
     */
    private ReceiptInfo receiptInfo;
    /**
     * Drops repeated taps on the update-info button.
     */
    private SpamClick spamClick = new SpamClick();

    /**
     * Keeps the package id in the arguments bundle so the fragment can read it back in onCreate.
     * It is later passed to JsonUtil.parsePackages when the grid is filled.
     */
    public static UserGooglePaymentFragment NewInstance(String packageID) {
        Bundle args = new Bundle();
        args.putString("packageID", packageID);
        UserGooglePaymentFragment fragment = new UserGooglePaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to be built by NewInstance. Without arguments, getArguments()
        // returns null and this line throws.
        packageID = getArguments().getString("packageID");
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        picasso = Picasso.with(mContext);
        db = new LogReceiptHelper(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Lets onEventLogout receive "EventLogout" posts. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        progressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be dismissed by the user while the config or confirm request is in
        // flight. Only dimissDialog closes it.
        progressDialog.setCancelable(false);
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // These preferences hold the login flag, user id and name, and role and server values that
        // this screen reads.
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("<ENCRYPTION_PASSWORD>").build();
        appPackageName = mContext.getPackageName();
        // Asks the host callback for its payment state. A null answer, or no callback at all,
        // leaves state as "", so receipts and confirm requests never carry null.
        if (SelriFen.getInstance().sdkCallback != null) {
            state = SelriFen.getInstance().sdkCallback.getPaymentState(null);
            if (state == null) state = "";
        }
        // Must follow the encryptedPreferences setup above, since createTarget reads from it.
        createTarget();
        setLanguage(preferenceHelper.getLang());
    }

    /**
     * Builds the target string sent with every confirm request and receipt. For example, userName
     * "ann" and userId "42" give "username:ann|userid:42". Missing keys give "username:|userid:".
     */
    private void createTarget() {
        target = "username:" + encryptedPreferences.getString("userName", "")
                + "|userid:" + encryptedPreferences.getString("userId", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_google_payment, container, false);
        // Binds the view first; the three views below are then looked up by id in the inflated
        // layout.
        ButterKnife.bind(this, mParent);

        packagesItem = ButterKnife.findById(mParent, R.id.packagesItem);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_button_close);
        btnUpdateUserInfo = ButterKnife.findById(mParent, R.id.com_gamota_button_update_info_user);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the host the payment view is closing before the activity finishes.
                if (SelriFen.getInstance().sdkCallback != null) {
                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                }
                getActivity().finish();
            }
        });

        btnUpdateUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spamClick.isSpam()) return;

                Bundle options = ActivityOptions.makeCustomAnimation(getContext(), R.anim.com_gamota_slide_from_left,
                        R.anim.com_gamota_slide_to_right).toBundle();

                // Opens BaseActivity on the "UserAbout" fragment at tab 0 with an empty package
                // id, using the slide animations built above.
                Intent i = new Intent(getContext(), BaseActivity.class);
                i.putExtra("fragment", "UserAbout");
                i.putExtra("tabHostCurentItem", 0);
                i.putExtra("packageID", "");
                getContext().startActivity(i, options);

            }
        });

        // Tracks the opening of the payment view only when the preferences mark the user as logged
        // in.
        if (encryptedPreferences.getBoolean("isLogin", false)) {
            GMOUserLoginResult loginResult = createLoginResult();
            GMOFBEventTracking.trackOpenPaymentView(mFirebaseAnalytics, loginResult);
        }

        // Billing setup starts once the view exists. The package grid is filled only after setup
        // reports OK.
        initializeIAP();

        return mParent;
    }

    /**
     * Returns true unconditionally, so the billing check in the grid's item click never stops a
     * purchase.
     */
    public boolean isBillingSupported() {
        return true;
    }

    public void initializeIAP() {

        // Purchase results come back to onPurchasesUpdated through setListener(this).
        // enablePendingPurchases is required by the Play Billing library before build().
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup result triggers the config fetch. Any other code leaves the
                // grid empty and shows no message.
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    clientGetPaymentConfig();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only shows a toast; this listener makes no attempt to reconnect.
                Toast.makeText(getActivity(), "BILLING_SERVICE_DISCONNECTED", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Fills receiptInfo from the purchase and the stored user, role and server values, with
     * "00000" wherever a value was never stored. Its full JSON is then inserted as a new log row
     * keyed by the order id. That row is what sendNoticeReceiptError later rewrites and
     * deleteReceiptLocal removes.
     */
    private void createReceiptInfo(Purchase purchase) {

        receiptInfo = new ReceiptInfo();
        receiptInfo.setApiKey(Util.getApiKey(encryptedPreferences, getActivity()));
        receiptInfo.setUserId(encryptedPreferences.getString("userId", ""));
        receiptInfo.setUserName(encryptedPreferences.getString("userName", ""));
        receiptInfo.setOrderId(purchase.getOrderId());
        receiptInfo.setReceipt(purchase.getOriginalJson());
        receiptInfo.setPackageName(purchase.getPackageName());
        receiptInfo.setPurchaseToken(purchase.getPurchaseToken());
        receiptInfo.setSignature(purchase.getSignature());
        receiptInfo.setSku(purchase.getSku());
        receiptInfo.setTarget(target);
        receiptInfo.setRoleId(encryptedPreferences.getString("roleId", "00000"));
        receiptInfo.setRoleName(encryptedPreferences.getString("roleName", "00000"));
        receiptInfo.setServerId(encryptedPreferences.getString("serverId", "00000"));
        receiptInfo.setServerName(encryptedPreferences.getString("serverName", "00000"));
        receiptInfo.setState(state);
        // A receipt starts out as a success (code 0, "GP_SUCCESS"). The error paths overwrite both
        // fields in the stored copy.
        receiptInfo.setErrorCode(0);
        receiptInfo.setMessage("GP_SUCCESS");
        Gson gson = new Gson();
        String receiptStringFull = gson.toJson(receiptInfo);

        Log.e("jdoe_mess", receiptInfo.getOrderId());

        logReceiptLocal(receiptStringFull, "create", receiptInfo.getOrderId());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Acts only on an OK result with at least one purchase. Cancelled or failed flows are
        // ignored here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {

            // Each pass overwrites receiptInfo, responseData and signature. The confirm and notice
            // callbacks put back the receiptInfo of their own purchase before they use it.
            for (Purchase purchase : purchases) {

                // Stores the local receipt first, so that any confirm failure below finds a row to
                // update and send.
                createReceiptInfo(purchase);

                responseData = purchase.getOriginalJson();
                signature = purchase.getSignature();

                logReceiptConfirm(responseData, state, target, signature);

                // Consumption starts at the same time as the server confirm; it does not wait for
                // the confirm result.
                handlePurchase(purchase);
                requestConfirmPayment(responseData, signature, state, target);

            }
        }
    }

    /*
     * ERROR CODE:
     *  -1: Không có mạng
     *  -3: Json đọc về bị lỗi
     *  -4: Không nhận được phản hồi từ HTTP Code
     *  -5: Response not 200
     *  -6: Ngoại lệ Network error exception
     *  Còn lại: Mã lỗi của server trả về
     * */
    private void sendNoticeReceiptError(int errorCode, String message) {

        // Runs only when a log row exists for the current order id and that row's stored order id
        // is non-empty. Otherwise no notice is sent.
        if (db.isExistsReceiptLocal(receiptInfo.getOrderId())) {
            if (!db.getLogReceipt(receiptInfo.getOrderId()).getOrderId().isEmpty()) {
                // Works on the stored JSON rather than the in-memory receipt. The local
                // receiptInfo below shadows the field, so this.receiptInfo supplies the order id
                // key.
                String receiptStringFull = db.getLogReceipt(receiptInfo.getOrderId()).getReceipt();

                Gson gson = new Gson();
                ReceiptInfo receiptInfo = gson.fromJson(receiptStringFull, ReceiptInfo.class);
                // Example: when offline, requestConfirmPayment passes -1 and "NETWORK_ERROR". The
                // stored receipt becomes errorCode -1 with that message, the row is updated, and
                // the same JSON is posted.
                receiptInfo.setErrorCode(errorCode);
                receiptInfo.setMessage(message);

                String receipt = gson.toJson(receiptInfo);
                logReceiptLocal(receipt, "update", this.receiptInfo.getOrderId());

                Log.e("jdoe_local_save", this.receiptInfo.getOrderId());

                IAPBotNotice("sdk-iap-v3", receipt);
            }
        }

    }

    /**
     * A status of "create" inserts a new row; any other value updates the existing row with the
     * same order id. The time is stored as the string form of Util.getTimeStamp().
     */
    private void logReceiptLocal(String receipt, String status, String orderID) {
        LogReceipt log = new LogReceipt();
        log.setOrderId(orderID);
        log.setReceipt(receipt);
        log.setTime(Integer.toString(Util.getTimeStamp()));
        if (status.equals("create")) {
            db.createLogReceipt(log);
        } else {
            db.updateLogReceipt(log);
        }
    }

    /**
     * Captures receiptInfo at call time and puts it back before deleteReceiptLocal runs, so the
     * row removed is the one this notice was about. The row is deleted only when the server
     * answers errorCode 0. A failure, a non-zero code or unparsable JSON leaves it in the table.
     */
    private void IAPBotNotice(String channel, String message) { //sdk-iap-v3

        final ReceiptInfo noticeReceipt = receiptInfo;
        networkOperator.IAPBotNotice(channel, message, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                receiptInfo = noticeReceipt;
                JSONObject obj = JsonUtil.getResponseData(response);
                if (obj != null) {
                    try {
                        int errorCode = obj.getInt("errorCode");
                        if (errorCode == 0) {
                            deleteReceiptLocal();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Keyed on the current receiptInfo order id. The row is deleted only if it exists and its
     * stored order id is non-empty.
     */
    private void deleteReceiptLocal() {

        if (db.isExistsReceiptLocal(receiptInfo.getOrderId())) {

            String orderID = db.getLogReceipt(receiptInfo.getOrderId()).getOrderId();
            if (!orderID.isEmpty()) {
                Log.e("jdoe_local", orderID);
                db.deleteOrderId(receiptInfo.getOrderId());
            }
        }
    }

    /**
     * Consuming the purchase token allows the same one-time product to be bought again. The
     * listener takes no action on any result, including a failed consume.
     */
    private void handlePurchase(Purchase item) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(item.getPurchaseToken()).build();

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){

                }
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Nothing to load here; the grid is filled by clientGetPaymentConfig after billing setup.
     */
    @Override
    public void loadData() {

    }

    /**
     * Queries details for one INAPP SKU and launches the purchase flow with the first result. The
     * outcome of the flow arrives in onPurchasesUpdated. A null or empty details list shows
     * "Package not found!" instead.
     */
    private void purchaseItem(String sku) {

        List<String> skuList = new ArrayList<> ();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (list != null && list.size() > 0) {
                    SkuDetails skuDetails = list.get(0);
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails).build();
                    billingClient.launchBillingFlow(getActivity(), flowParams);
                } else {
                    Toast.makeText(getActivity(), "Package not found!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void clientGetPaymentConfig() {
        // The progress dialog stays up until either callback dismisses it.
        showDialog();
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject obj = JsonUtil.getResponseData(response);
                if (obj == null) {
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                } else {
                    try {
                        int errorCode = obj.getInt("errorCode");
                        if (errorCode == 0) {
                            String data = obj.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                // The config's data field comes back encrypted. It is decrypted
                                // with the fixed key through Util.getDecryptData, and the result
                                // is parsed as JSON below.
                                String decrypt = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                if (preferenceHelper.isDebug())
                                    Log.e(TAG, "clientGetPaymentConfig|" + decrypt);
                                JSONObject jsonObject = new JSONObject(decrypt);
                                // Without a "packages" key the grid stays empty. The same silent
                                // result follows a non-zero errorCode or an empty data field.
                                if (jsonObject.has("packages")) {
                                    packagesList = JsonUtil.parsePackages(jsonObject, packageID);
                                    packagesItem.setAdapter(new PackagesGridAdapter(mContext, packagesList, picasso));
                                    packagesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                            // Checks run in order: network, then billing support,
                                            // then role and server. The first one that fails ends
                                            // the click.
                                            if (!Util.isNetworkConnected(mContext)) {
                                                ErrorNotifier.showErrorDialog(mContext, Util.getStringFromResource(mContext, R.string.com_gamota_network_error));
                                                return;
                                            }

                                            if (!isBillingSupported()) {
                                                BillingHelper.displayMessage(mContext, getString(R.string.in_app_support));
                                                return;
                                            }

                                            String roleId = encryptedPreferences.getString("roleId", "00000");
                                            String roleName = encryptedPreferences.getString("roleName", "00000");
                                            String serverId = encryptedPreferences.getString("serverId", "00000");
                                            String serverName = encryptedPreferences.getString("serverName", "00000");

                                            // "00000" is the default used when a value was never
                                            // stored. If any of the four still holds it, the
                                            // purchase is blocked with a dialog, so role and
                                            // server must be saved before buying.
                                            if (roleId.equals("00000") || roleName.equals("00000") || serverId.equals("00000") || serverName.equals("00000")) {
                                                ErrorNotifier.showErrorDialog(mContext, Util.getStringFromResource(mContext,
                                                        R.string.v6_com_gamota_alert_gp_no_set_role_message));
                                            } else {
                                                // The position indexes packagesList, the same list
                                                // the adapter displays.
                                                purchaseItem(packagesList.get(position).getPackageId());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSONException from reading errorCode or data, or from parsing the
                        // decrypted text, shows the same generic error as a null object.
                        ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // A transport failure is reported with a toast rather than a dialog, and the grid
                // stays empty.
                dimissDialog();
                ErrorNotifier.showErrorToast(mContext, mContext.getString(R.string.com_gamota_network_error));
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Offline devices never reach the server. The stored receipt is marked -1 and sent as a
     * notice, which can only succeed once the network is back.
     */
    private void requestConfirmPayment(String receipt, String signature, String state, String target) {

        if (!Util.isNetworkConnected(mContext)) {
            //Gửi lỗi người dùng đang offline
            sendNoticeReceiptError(-1, "NETWORK_ERROR");
            alertErrorGP("Đã có lỗi xảy ra! [Code = -1]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
            return;
        }

        showDialog();

        // Captured for the same reason as in IAPBotNotice. Each callback restores it so error
        // notices and deletion act on this purchase's order id.
        final ReceiptInfo purchaseReceipt = receiptInfo;
        networkOperator.confirmPayment(receipt, signature, state, target, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                receiptInfo = purchaseReceipt;
                dimissDialog();

                // Records the HTTP status of this endpoint in analytics before the body is
                // checked.
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "sdk/google-receipt-confirm");
                // On any status other than 200, the stored receipt gets the HTTP status itself as
                // its code. For example, a 500 response stores errorCode 500 with "HTTP_ERROR".
                if (response.code() == 200) {
                    JSONObject jsonObject = JsonUtil.getResponseData(response);
                    if (jsonObject == null) {
                        //Gửi lỗi server không trả về dữ liệu
                        sendNoticeReceiptError(-4, "NO_RESPONSE");
                        alertErrorGP("Đã có lỗi xảy ra! [Code = -4]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                    } else {
                        try {
                            int errorCode = jsonObject.getInt("errorCode");
                            // errorCode 0 means the server accepted the receipt.
                            if (errorCode == 0) {
                                //Thanh toán thành công => xong.

                                String refNo = jsonObject.getString("message");

                                // Reads packageName, productId, purchaseTime and purchaseState
                                // from the Play receipt JSON. A missing key throws a JSONException
                                // and leads to the -3 path.
                                JSONObject jso = new JSONObject(receipt);
                                GMOPaymentResult paymentResult = new GMOPaymentResult();
                                paymentResult.setPackageName(jso.getString("packageName"));
                                paymentResult.setProductId(jso.getString("productId"));
                                paymentResult.setPurchaseTime(jso.getLong("purchaseTime"));
                                paymentResult.setPurchaseState(jso.getInt("purchaseState"));

                                // Purchase tracking, in analytics and on the server, happens only
                                // for a logged-in user.
                                if (encryptedPreferences.getBoolean("isLogin", false)) {
                                    GMOUserLoginResult loginResult = createLoginResult();
                                    GMOFBEventTracking.trackAppPurchase(mFirebaseAnalytics, loginResult, jso);

                                    saveEventTracking("app_purchase", receipt);
                                }

                                // The host hears of the success first, then that the view is
                                // closing.
                                if (SelriFen.getInstance().sdkCallback != null) {
                                    SelriFen.getInstance().sdkCallback.onPaymentSuccess(paymentResult, jso.getString("productId"));
                                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                                }

                                // The server confirmed the order, so its local log row is no
                                // longer needed.
                                deleteReceiptLocal();

                                showErrorWithMessage(refNo);

                                // Closes the payment activity after the first confirmed purchase.
                                getActivity().finish();

                            } else {
                                //Gửi lỗi server đếm được trả về JSON
                                sendNoticeReceiptError(errorCode, jsonObject.optString("message"));

                                if (jsonObject.has("message")) {
                                    String message = jsonObject.getString("message");
                                    GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "sdk/google-receipt-confirm", errorCode, message);
                                }

                                alertErrorGP("Đã có lỗi xảy ra! [Code = " + errorCode + "]", jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            //Gửi lỗi đếm được dữ liệu nhưng kiểm tra lỗi bị sai
                            sendNoticeReceiptError(-3, "PARSE_JSON_ERROR");
                            alertErrorGP("Đã có lỗi xảy ra! [Code = -3]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                        }
                    }
                } else {
                    //Gửi lỗi response trả về khác 200
                    sendNoticeReceiptError(response.code(), "HTTP_ERROR");
                    alertErrorGP("Đã có lỗi xảy ra! [Code = -5]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Restored first so that the -6 notice updates this purchase's row.
                receiptInfo = purchaseReceipt;
                //Mất kết nối hoặc có xử lý sai trong code.
                sendNoticeReceiptError(-6, "NETWORK_ERROR_EXCEPTION");
                alertErrorGP("Đã có lỗi xảy ra! [Code = -6]", Util.getStringFromResource(mContext, R.string.v6_com_gamota_alert_gp));
                dimissDialog();
            }
        });
    }

    /**
     * Shows nothing if the fragment has no context. The OK button only closes the dialog.
     */
    private void alertErrorGP(String title, String message) {
        if (mContext != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setCancelable(true);
            dialog.setMessage(message)
                    .setTitle(title).setPositiveButton(Util.getStringFromResource(mContext, R.string.ok), null).show();
        }
    }

    /**
     * Logs the receipt without blocking anything and runs alongside the confirm request. Only a
     * non-zero errorCode that comes with a message is tracked to analytics; transport failures are
     * ignored.
     */
    private void logReceiptConfirm(String receipt, String state, String target, String signature) {
        networkOperator.logReceiptConfirm(receipt, state, target, signature, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                JsonUtil.getResponseHTTPStatus(response, mFirebaseAnalytics, "sdk/log-receipt-confirm");
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode != 0) {
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                GMOFBEventTracking.trackAPIError(mFirebaseAnalytics, "sdk/log-receipt-confirm", errorCode,
                                        message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    @Override
    public void onConsumeResponse(BillingResult result, String outToken) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (billingClient != null) billingClient.endConnection();
    }

    /**
     * Sends the event without blocking and ignores both success and failure.
     */
    private void saveEventTracking(String eventName, String receipt) {
        networkOperator.saveEventTracking(eventName, receipt, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Both dialog helpers check the current state, so calling show or dismiss twice does nothing
     * the second time.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * Also used on success, to show the server's reference text.
     */
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }

    /**
     * Delivered through the EventBus registration made in initVariables. A true value finishes the
     * host activity; false is ignored.
     */
    @Subscriber(tag = "EventLogout")
    private void onEventLogout(boolean isLogout) {
        if (isLogout) {
            getActivity().finish();
        }
    }
}
