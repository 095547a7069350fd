/*
 * Tells whether an image load may start for a context. Wrapped contexts are unwrapped down to
 * their Activity, which must be neither finishing nor destroyed; any other context passes.
 */
package com.zalbedor.inliuzhou.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Glide may only load into a context whose activity is still alive.
 */
public class GlideLoadUtils {

    public static boolean checkGlideLoad(Context context) {
        if (context == null) return false;
        // The loop stops at an Activity, at a non-wrapper, or at a wrapper whose base is itself,
        // so it cannot spin forever.
        while (!(context instanceof Activity) && context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() != context) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return true;
    }
}
