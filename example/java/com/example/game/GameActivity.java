package com.example.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selrifen.v5.GMOAdjustTracking;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.HoolaiSDK;

/**
 * The host's part of the example: a Cocos2d-x game activity that starts the SDK and hands on the
 * activity callbacks a Cocos2d-x game hands on. The game's Lua side then calls HoolaiSDK.
 */
public class GameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HoolaiSDK.Init(this, new Handler(Looper.getMainLooper()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GMOAdjustTracking.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GMOAdjustTracking.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HoolaiSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        HoolaiSDK.KeyBack();
    }
}
