package com.selrifen.v5.commons;

import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.model.PackagesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** Reading the backend's answers. */
public class JsonUtil {

    /** Body texts already read, so a second getResponseData on the same response still works. */
    private static final Map<ResponseBody, String> READ = new WeakHashMap<>();

    /**
     * The body (the error body for a non-2xx answer) as a JSONObject, or null when there is none or
     * it is not a JSON object.
     */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        if (response == null) {
            return null;
        }
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body == null) {
            return null;
        }
        try {
            String text;
            synchronized (READ) {
                text = READ.get(body);
                if (text == null) {
                    text = body.string();
                    READ.put(body, text);
                }
            }
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The HTTP status; anything but 200 is tracked as an API HTTP error of endpoint. */
    public static int getResponseHTTPStatus(Response<?> response, FirebaseAnalytics analytics, String endpoint) {
        int code = response != null ? response.code() : -1;
        if (code != 200 && analytics != null) {
            GMOFBEventTracking.trackAPIErrorHttp(analytics, endpoint, code);
        }
        return code;
    }

    /**
     * The packages of json's "packages" array; an empty packageID keeps all of them, otherwise only
     * the package whose package_id equals it.
     */
    public static List<PackagesModel> parsePackages(JSONObject json, String packageID) throws JSONException {
        List<PackagesModel> list = new ArrayList<>();
        JSONArray packages = json.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject item = packages.getJSONObject(i);
            String id = item.optString("package_id", "");
            if (!TextUtils.isEmpty(packageID) && !packageID.equals(id)) {
                continue;
            }
            PackagesModel model = new PackagesModel();
            model.setPackageId(id);
            model.setName(item.optString("name", ""));
            model.setPrice(item.optString("price", ""));
            model.setImage(item.optString("image", ""));
            list.add(model);
        }
        return list;
    }
}
