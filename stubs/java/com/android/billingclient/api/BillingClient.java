// Stand-in for Play Billing's BillingClient; the flow answers unpaid unless a test set TestBilling.setPaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    static volatile boolean paid;

    public static final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<Purchase>());
    public static final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<String>());

    private static final Set<String> unconsumed = Collections.synchronizedSet(new HashSet<String>());
    private static final AtomicInteger orders = new AtomicInteger();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Always answers OK on a later main-thread turn without binding to any service,
                // and onBillingServiceDisconnected is never called.
                l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> details = new ArrayList<>();
        // Every requested SKU gets details, whatever its id, while the Play service answers only
        // for products it knows.
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = paid
                ? Collections.singletonList(newPurchase(activity.getPackageName(), params.getSkuDetails().getSku()))
                : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(bought == null
                        ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String token = params.getPurchaseToken();
                boolean owned = unconsumed.remove(token);
                if (owned) {
                    consumedTokens.add(token);
                }
                l.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
            }
        });
    }

    /** Closes the connection: answers not yet delivered are dropped. */
    public void endConnection() {
        main.removeCallbacksAndMessages(null);
    }

    private static Purchase newPurchase(String packageName, String sku) {
        String token = UUID.randomUUID().toString();
        String orderId = "GPA." + token.substring(0, 8) + "-" + orders.incrementAndGet();
        try {
            String json = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", token).toString();
            // The signature is a Base64 SHA-256 digest of the JSON, not a key signature, so
            // checking it against the app's Play public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
            unconsumed.add(token);
            purchases.add(purchase);
            return purchase;
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener and without enablePendingPurchases, while Play Billing's
         * builder throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
