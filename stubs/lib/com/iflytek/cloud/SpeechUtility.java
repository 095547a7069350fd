/*
 * Stand-in for the iFlytek cloud speech SDK (com.iflytek.cloud; not rebuilt): the SDK entry
 * point. createUtility accepts the app id and returns the utility; nothing is contacted.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
