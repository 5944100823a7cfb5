/*
 * Handles the phone-number response: when error_code is 0, it saves phonestr in the SDK's
 * preferences and then passes it to the registered callback.
 */
package com.selrifen.v5;

import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.network.CancelableCallback;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings("ConstantConditions")
class PhoneNumberCallback extends CancelableCallback<ResponseBody> {

    final SelriFen sdk;

    PhoneNumberCallback(SelriFen sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        // If the response yields no data, nothing is stored or reported.
        JSONObject data = JsonUtil.getResponseData(response);
        if (data != null) {
            try {
                int errorCode = data.getInt("error_code");
                // Any nonzero error code leaves the stored phone number and the callback
                // untouched.
                if (errorCode == 0) {
                    String phonestr = data.getString("phonestr");
                    SelriFen.getPreferences(sdk)
                            .edit()
                            .putString("phonestr", phonestr)
                            .apply();
                    // The callback is optional; the preference is saved even when no listener is
                    // registered.
                    if (sdk.sdkCallback != null)
                        sdk.sdkCallback.onGetPhonenumber(phonestr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Throwable e) {

    }
}
