package com.selrifen.v5.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.TestSupport;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOUserLoginResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The helpers the jobs rest on: receipt table, popup rules, login session, event bus, decryption. */
@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keptReceiptIsFoundUpdatedAndDeletedByOrderId() {
        LogReceiptHelper db = new LogReceiptHelper(app);
        LogReceipt log = new LogReceipt();
        log.setOrderId("GPA.1");
        log.setReceipt("{\"errorCode\":0}");
        log.setTime("100");
        db.createLogReceipt(log);
        assertTrue(db.isExistsReceiptLocal("GPA.1"));
        assertEquals("{\"errorCode\":0}", db.getLogReceipt("GPA.1").getReceipt());

        log.setReceipt("{\"errorCode\":2}");
        db.updateLogReceipt(log);
        assertEquals("{\"errorCode\":2}", db.getLogReceipt("GPA.1").getReceipt());
        assertTrue(db.getLogReceipt("GPA.2").getOrderId().isEmpty());

        db.deleteOrderId("GPA.1");
        assertFalse(db.isExistsReceiptLocal("GPA.1"));
        assertTrue(db.getLogReceipt("GPA.1").getOrderId().isEmpty());
    }

    @Test
    public void notTodayAndClickCountReadBack() {
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(app);
        int now = Util.getTimeStamp();
        helper.setIsNotShowToday("a1", true);
        helper.setTimeNotShowToday("a1", now);
        Util.setupClickLimit(helper, "a1");
        Util.setupClickLimit(helper, "a1");
        helper = GamotaPreferencesHelper.getInstance().init(app);
        assertTrue(helper.getIsNotShowToday("a1"));
        assertEquals(now, helper.getTimeNotShowToday("a1"));
        assertEquals(2, helper.getClickCount("a1"));
        assertFalse(helper.getIsNotShowToday("a2"));
        assertEquals(0, helper.getClickCount("a2"));
    }

    @Test
    public void loginDataSavedAndReadBackAsLoginResult() throws Exception {
        EncryptedPreferences prefs = new EncryptedPreferences.Builder(app)
                .withEncryptionPassword("<ENCRYPTION_PASSWORD>").build();
        JSONObject data = new JSONObject("{\"user_id\":\"u1\",\"username\":\"player1\",\"email\":\"p@x.vn\","
                + "\"require_update_password\":true,\"token\":{\"access_token\":\"at1\",\"verify_token\":\"vt1\"}}");
        Util.saveUserInfoLoginSuccess(prefs, "login_appota", data, null);
        assertTrue(prefs.getBoolean("isLogin", false));

        GMOUserLoginResult result = Util.createLoginResult(app, prefs);
        assertEquals("u1", result.getUserId());
        assertEquals("player1", result.getUserName());
        assertEquals("p@x.vn", result.getEmail());
        assertEquals("at1", result.getAccessToken());
        assertEquals("vt1", result.getVerifyToken());
        assertEquals("login_appota", result.getLoginType());
        assertEquals(app.getPackageName(), result.getPackageName());
        assertTrue(result.isShouldUpdatePassword());
    }

    static class Listener {
        int received = -1;

        @Subscriber(tag = "Fails")
        private void fails(int value) {
            throw new IllegalStateException("first subscriber fails");
        }

        @Subscriber(tag = "Fails")
        private void onValue(int value) {
            received = value;
        }
    }

    @Test
    public void eventBusDeliversByTagToPrivateSubscriberWithBoxedInt() throws Exception {
        final Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        EventBus.getDefault().post(5, "Other");
        EventBus.getDefault().post("not an int", "Fails");
        assertEquals(-1, listener.received);
        EventBus.getDefault().post(7, "Fails");
        assertEquals(7, listener.received);

        Thread worker = new Thread(() -> EventBus.getDefault().post(9, "Fails"));
        worker.start();
        worker.join();
        assertEquals(7, listener.received);
        TestSupport.idle();
        assertEquals(9, listener.received);
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void paymentConfigIsDecrypted() throws Exception {
        String key = "OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=";
        byte[] iv = new byte[16];
        iv[3] = 7;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                new IvParameterSpec(iv));
        byte[] body = cipher.doFinal("{\"packages\":[]}".getBytes("UTF-8"));
        byte[] all = new byte[16 + body.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(body, 0, all, 16, body.length);
        assertEquals("{\"packages\":[]}", Util.getDecryptData(key, Base64.encodeToString(all, Base64.NO_WRAP)));
        assertEquals("", Util.getDecryptData(key, "bm90IGVuY3J5cHRlZA=="));
    }
}
