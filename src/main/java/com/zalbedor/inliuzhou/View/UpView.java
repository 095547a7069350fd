/*
 * Rotates a set of child views on a timer, changing every five seconds with the anim_in and
 * anim_out animations. setViews swaps in new children and starts the rotation. The two
 * user-present methods reach into ViewFlipper's private mUserPresent field by reflection, writing
 * or reading it and logging each attempt.
 */
package com.zalbedor.inliuzhou.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.zalbedor.inliuzhou.R;
import com.zalbedor.inliuzhou.Utils.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

public class UpView extends ViewFlipper {
    private Context mContext;
    /**
     * This is false when init runs, so the durations in the anim resources apply and animDuration
     * (500 ms) does not.
     */
    private boolean isSetAnimDuration = false;
    /**
     * Flip period in milliseconds: 5000 gives one view change every five seconds.
     */
    private int interval = 5000;
    private int animDuration = 500;

    public UpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.mContext = context;

        setFlipInterval(interval);
        Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_in);
        if (isSetAnimDuration)
            animationIn.setDuration(animDuration);
        setInAnimation(animationIn);
        Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_out);
        if (isSetAnimDuration)
            animationOut.setDuration(animDuration);
        setOutAnimation(animationOut);
    }

    public void setViews(List<View> views) {
        // A null or empty list keeps the current children and the current flipping state.
        if (views == null || views.size() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            // A View can have only one parent, and addView throws if it already has one, so each
            // view is detached first; this lets views still attached elsewhere, including earlier
            // children of this flipper, be passed in.
            ViewGroup parent = (ViewGroup) views.get(i).getParent();
            if (parent != null)
                 parent.removeView(views.get(i));
            addView(views.get(i));
        }
        startFlipping();
    }


    public void setUserPresent(boolean mUserPresent){
        //设置ViewFilpper切换开关的封装类，将true或者false赋值给变量mUserPresent
        try {
            // The field is private in the framework class; if the platform's ViewFlipper lacks it,
            // the exception is logged and the flag stays unchanged.
            Field f = ViewFlipper.class.getDeclaredField("mUserPresent");
            f.setAccessible(true);
            LogUtils.e("upview", " setUserPresent = " + mUserPresent);
            f.setBoolean(this, mUserPresent);
        } catch (NoSuchFieldException e) {
            LogUtils.e("upview", " 11111111111111111111 = ");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.e("upview", " 22222222222222222222 = ");
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the field reads false and when reflection fails, so false alone
     * doesn't show which case happened.
     */
    public boolean getUserPresent() {
        try {
            Field f = ViewFlipper.class.getDeclaredField("mUserPresent");
            f.setAccessible(true);
            LogUtils.e("upview", " getUserPresent = " + f.getBoolean(this));
            return f.getBoolean(this);
        } catch (NoSuchFieldException e) {
            LogUtils.e("upview", " 33333333333333333333333 = ");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.e("upview", " 44444444444444444444444 = ");
            e.printStackTrace();
        }
        return  false;
    }
}
