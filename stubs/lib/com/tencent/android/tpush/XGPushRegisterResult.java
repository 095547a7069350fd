/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush; not rebuilt): the outcome of
 * a registration (the device token). See XGPushBaseReceiver for the broadcast that carries it.
 */
package com.tencent.android.tpush;

/**
 * Only the token; the SDK's result holds more.
 */
public class XGPushRegisterResult {

    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
