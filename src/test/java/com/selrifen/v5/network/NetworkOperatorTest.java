package com.selrifen.v5.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.TestSupport;
import com.selrifen.v5.commons.JsonUtil;

import java.util.function.Consumer;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Response;

/** Login and payment confirmation through NetworkOperator against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkOperatorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private JSONObject call(Consumer<CancelableCallback<ResponseBody>> request) {
        TestSupport.startServer();
        final JSONObject[] out = new JSONObject[1];
        final Throwable[] failed = new Throwable[1];
        request.accept(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                out[0] = JsonUtil.getResponseData(response);
            }

            @Override
            public void onFailure(Throwable t) {
                failed[0] = t;
            }
        });
        TestSupport.waitUntil(() -> out[0] != null || failed[0] != null);
        assertNotNull("request failed: " + failed[0], out[0]);
        return out[0];
    }

    private NetworkOperator net() {
        return NetworkOperator.getInstance().init(app);
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        JSONObject bad = call(cb -> net().login("player01", "wrong-pass", cb));
        assertFalse(bad.getBoolean("status"));
        assertEquals("Sai tên đăng nhập hoặc mật khẩu", bad.getString("message"));

        JSONObject ok = call(cb -> net().login("player01", "secret1", cb));
        assertEquals(0, ok.getInt("error_code"));
        assertEquals("player01", ok.getJSONObject("data").getString("username"));
    }

    @Test
    public void paymentIsConfirmedOncePerOrder() throws Exception {
        JSONObject data = call(cb -> net().login("player01", "secret1", cb)).getJSONObject("data");
        new EncryptedPreferences.Builder(app).withEncryptionPassword("<ENCRYPTION_PASSWORD>").build().edit()
                .putBoolean("isLogin", true)
                .putString("accessToken", data.getJSONObject("token").getString("access_token"))
                .putString("userId", data.getString("user_id"))
                .apply();
        final String receipt = new JSONObject().put("orderId", "GPA.test-" + System.nanoTime())
                .put("packageName", app.getPackageName()).put("productId", "com.selrifen.gem1")
                .put("purchaseTime", 1).put("purchaseState", 0).toString();

        JSONObject first = call(cb -> net().confirmPayment(receipt, "sig", "1", "game", cb));
        assertEquals(0, first.getInt("errorCode"));
        JSONObject again = call(cb -> net().confirmPayment(receipt, "sig", "1", "game", cb));
        assertEquals(2, again.getInt("errorCode"));
    }
}
