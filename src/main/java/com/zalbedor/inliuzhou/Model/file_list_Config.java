/*
 * Holds a file path and Uri with a selection flag that starts false.
 */
package com.zalbedor.inliuzhou.Model;

import android.net.Uri;

public class file_list_Config {
    public String path;
    public boolean isChoose = false;
    public Uri uri;
}
