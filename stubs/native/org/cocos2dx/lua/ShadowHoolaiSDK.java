// Stand-in for the game's native side of HoolaiSDK: records and prints every setCC* call.
package org.cocos2dx.lua;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Under Robolectric, each HoolaiSDK setCC* method only logs its call to the shared calls list and
 * to standard output.
 */
@Implements(value = HoolaiSDK.class, isInAndroidSdk = false)
public class ShadowHoolaiSDK {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Builds the call as text, with the arguments separated by commas; for example
     * record("setCCHoolaiSDKPayStatus", 1, null) gives setCCHoolaiSDKPayStatus(1, null).
     */
    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(args[i]);
        }
        String call = sb.append(')').toString();
        calls.add(call);
        System.out.println("[native] " + call);
    }

    @Implementation
    protected static void setCCHoolaiSDKInitStatus(int code, String params, boolean payConf) {
        record("setCCHoolaiSDKInitStatus", code, params, payConf);
    }

    @Implementation
    protected static void setCCHoolaiSDKLoginStatus(int code, String extension) {
        record("setCCHoolaiSDKLoginStatus", code, extension);
    }

    @Implementation
    protected static void setCCHoolaiSDKLoginStatusAccessToken(String token) {
        record("setCCHoolaiSDKLoginStatusAccessToken", token);
    }

    @Implementation
    protected static void setCCHoolaiSDKLoginStatusChannel(String name, String channelUid) {
        record("setCCHoolaiSDKLoginStatusChannel", name, channelUid);
    }

    @Implementation
    protected static void setCCHoolaiSDKLoginStatusVar(int status) {
        record("setCCHoolaiSDKLoginStatusVar", status);
    }

    @Implementation
    protected static void setCCHoolaiSDKLoginUserLoginResponse(String result) {
        record("setCCHoolaiSDKLoginUserLoginResponse", result);
    }

    @Implementation
    protected static void setCCHoolaiSDKPayStatus(int status, String params) {
        record("setCCHoolaiSDKPayStatus", status, params);
    }

    @Implementation
    protected static void setCCHoolaiSDKExitStatus(int code, String params) {
        record("setCCHoolaiSDKExitStatus", code, params);
    }

    @Implementation
    protected static void setCCHoolaiSDKKeyBackStatus(int isExit) {
        record("setCCHoolaiSDKKeyBackStatus", isExit);
    }

    @Implementation
    protected static void setCCHoolaiSDKLoginStatusBind(boolean isBindPhone, boolean isBindEmail) {
        record("setCCHoolaiSDKLoginStatusBind", isBindPhone, isBindEmail);
    }

    @Implementation
    protected static void setCCHoolaiSDKPermissions(String per) {
        record("setCCHoolaiSDKPermissions", per);
    }
}
