/*
 * Part of the Matisse replacement (see Matisse): the options of the last forResult, which
 * obtainResult applies to the picked Uris (count limit, filters).
 */
package com.zhihu.matisse;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Matisse's own SelectionSpec is public and holds every picker option; this one keeps only the
 * context, filters and count of the last forResult, and apply runs them on the Uris after the
 * pick, where Matisse checks each item as the user selects it.
 */
final class SelectionSpec {

    private static final SelectionSpec INSTANCE = new SelectionSpec();

    private Context context;
    private List<Filter> filters = new ArrayList<Filter>();
    private int maxSelectable = Integer.MAX_VALUE;

    static SelectionSpec get() {
        return INSTANCE;
    }

    synchronized void set(Context context, List<Filter> filters, int maxSelectable) {
        this.context = context;
        this.filters = new ArrayList<Filter>(filters);
        this.maxSelectable = maxSelectable;
    }

    synchronized List<Uri> apply(List<Uri> picked) {
        List<Uri> kept = new ArrayList<Uri>();
        for (Uri uri : picked) {
            if (kept.size() >= maxSelectable) {
                break;
            }
            IncapableCause cause = context == null || filters.isEmpty() ? null : check(uri);
            if (cause == null) {
                kept.add(uri);
            } else if (cause.getForm() != IncapableCause.NONE && cause.getMessage() != null) {
                Toast.makeText(context, cause.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        return kept;
    }

    private IncapableCause check(Uri uri) {
        Item item = new Item(uri, mimeTypeOf(uri), sizeOf(uri));
        for (Filter filter : filters) {
            try {
                IncapableCause cause = filter.filter(context, item);
                if (cause != null) {
                    return cause;
                }
            } catch (RuntimeException e) {
                // a filter that cannot read the item does not reject it
            }
        }
        return null;
    }

    private String mimeTypeOf(Uri uri) {
        String type = null;
        try {
            type = context.getContentResolver().getType(uri);
        } catch (RuntimeException ignored) {
        }
        if (type == null) {
            String name = String.valueOf(uri.getLastPathSegment()).toLowerCase();
            if (name.endsWith(".gif")) type = "image/gif";
            else if (name.endsWith(".png")) type = "image/png";
            else if (name.endsWith(".webp")) type = "image/webp";
            else if (name.endsWith(".bmp")) type = "image/x-ms-bmp";
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) type = "image/jpeg";
        }
        return type;
    }

    private long sizeOf(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath()).length();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
