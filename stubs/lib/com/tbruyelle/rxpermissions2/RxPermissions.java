/*
 * Replacement for the RxPermissions library (not served by any registry), on RxJava 2.
 * requestEach(names...) emits one Permission per name: names already granted at once, without
 * asking; the others after the system answers the request, which is made through a headless
 * RxPermissionsFragment added to the activity (it receives onRequestPermissionsResult).
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    static final String TAG = "com.tbruyelle.rxpermissions2.RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    request(permissions, emitter);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            request(permissions, emitter);
                        }
                    });
                }
            }
        });
    }

    private void request(String[] permissions, final ObservableEmitter<Permission> emitter) {
        List<String> toAsk = new ArrayList<String>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                // Granted names are emitted here at once, ahead of those that must be asked, so
                // the emission order can differ from the argument order the library keeps.
                emitter.onNext(new Permission(permission, true, false));
            } else {
                toAsk.add(permission);
            }
        }
        // An empty name list just completes here; the library rejects it with an
        // IllegalArgumentException.
        if (toAsk.isEmpty()) {
            emitter.onComplete();
            return;
        }
        RxPermissionsFragment fragment = fragment();
        fragment.request(toAsk.toArray(new String[0]), new RxPermissionsFragment.Callback() {
            @Override
            public void onResult(String[] names, int[] results) {
                for (int i = 0; i < names.length; i++) {
                    boolean granted = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
                    boolean rationale = !granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && activity.shouldShowRequestPermissionRationale(names[i]);
                    emitter.onNext(new Permission(names[i], granted, rationale));
                }
                emitter.onComplete();
            }
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
