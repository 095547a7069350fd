/*
 * Stand-in for the iFlytek cloud speech SDK (com.iflytek.cloud; not rebuilt): SDK settings.
 * The stand-in writes no SDK log, so the switch is only held.
 */
package com.iflytek.cloud;

public class Setting {

    private static boolean showLog = true;

    private Setting() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
