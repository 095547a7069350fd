/*
 * Applies a user-chosen custom typeface to each instance as it is built, reading the stored font
 * choice through BaseTools. All three constructors run init. That needs an Activity reachable from
 * the view's context and a font file under the cache directory; if either is missing, the default
 * typeface stays.
 */
package com.zalbedor.inliuzhou.View;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.BaseTools;

import java.io.File;

public class inLiuzhou_Textview extends TextView {
    public inLiuzhou_Textview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public inLiuzhou_Textview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public inLiuzhou_Textview(Context context) {
        super(context);
        init();
    }
    /**
     * Unwraps ContextWrapper layers until an Activity appears; returns null when the chain ends
     * without one.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void init(){
        // The Activity is looked up through any context wrappers. Without one, the default
        // typeface stays.
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        int fontStyle = BaseTools.GetVal("fontStyle", activity);
        // A value of -1 means no stored choice; 0 is saved and used, so later views read it
        // directly.
        if (fontStyle == -1) {
            BaseTools.SetVal("fontStyle", 0);
            fontStyle = 0;
        }
        // Only style 1 loads a file, from the cache path plus "/font/" plus the name in
        // R.string.font_style_FileName_1.
        if (fontStyle == 1) {
            String path_D = BaseTools.Get_Cache_FilePath(getContext());
            if (path_D != null) {
                String path_f = path_D + "/font/" + getContext().getString(R.string.font_style_FileName_1);
                File file = new File(path_f);
                if (file.exists()) {
                    // BaseTools.typeface is a static cache shared by all instances. It is created
                    // from the file once, and while it stays null each new view tries again.
                    if (BaseTools.typeface == null) {
                        BaseTools.Create_Typeface(path_f);
                    }
                    if (BaseTools.typeface != null) {
                        this.setTypeface(BaseTools.typeface);
                    }
                }
            }
        }
    }
}
