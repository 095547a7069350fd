/*
 * Receives WeChat's answer to a login request and passes on only a successful SendAuth response:
 * its code is posted on the default EventBus as EventMessage type 1, for whatever subscriber is
 * registered. The IWXAPI made in onCreate parses each incoming intent and calls back onReq or
 * onResp. Every path closes the screen, so it never stays on top of the app.
 */
package com.zalbedor.inliuzhou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalbedor.inliuzhou.Utils.EventMessage;
import com.zalbedor.inliuzhou.Utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat entry screen. WeChat's OpenSDK starts <app package>.wxapi.WXEntryActivity with its answer
 * to LoginActivity's SendAuth request; a successful answer hands the auth code to LoginActivity
 * over EventBus (EventMessage type 1). Every answer closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same app id LoginActivity registers its request with.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // handleIntent returns false when the intent is not a message it accepts; the screen then
        // closes without a callback.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent first, so a later getIntent() returns this intent rather than the one the
        // screen was created with.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.e("WLH", "WXEntryActivity onResp errCode = " + resp.errCode);
        // A cancelled or failed auth, or any other response type, posts nothing, so the login
        // screen hears nothing and stays as it was.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            EventBus.getDefault().post(new EventMessage(1, code));
        }
        finish();
    }
}
