/*
 * Contract the host app implements to receive SDK results: login, payment, logout, phone number,
 * Facebook share and rating outcomes. getPaymentState is the only member that returns a value back
 * to the SDK.
 */
package com.selrifen.v5;

import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

public interface GMOSDKCallback {
    void onUserLoginSuccess(GMOUserLoginResult userLoginResult);
    void onPaymentSuccess(GMOPaymentResult result, String productId);
    void onClosePaymentView();
    void onCloseLoginView();
    void onUserLogout(String userId);
    void onUpdatePhonenumber(String phonenumber);
    void onGetPhonenumber(String phonenumber);
    void onShareFacebookSuccess(GMOUserLoginResult userLoginResult);
    void onShareFacebookFail(GMOUserLoginResult userLoginResult);
    void onRatingSuccess();
    String getPaymentState(String paymentId);
}
