/*
 * Replacement for the Matisse image picker (not served by any registry). Matisse.from(activity or
 * fragment).choose(types)... .forResult(code) opens the system picker (Intent.ACTION_GET_CONTENT,
 * openable, the chosen MIME types, EXTRA_ALLOW_MULTIPLE when maxSelectable > 1; ACTION_PICK on the
 * image store when nothing handles that) for that request code; Matisse.obtainResult(data) returns
 * the picked Uris (getClipData, else getData), at most maxSelectable of them, leaving out the ones
 * a filter rejects (its IncapableCause message is shown as a toast, as the real picker would).
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<Activity>(activity);
        this.fragment = new WeakReference<Fragment>(fragment);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return SelectionSpec.get().apply(uris);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }
}
