/*
 * Replacement for the cc.fussen.cache library (not served by any registry): a small file cache.
 * Cache.with(context).path(dir) names the folder (created when needed; without path() the app's
 * cache dir is used); saveCache(key, value) writes the value to one file per key (the file name
 * is the lowercase hex MD5 of the key), getCache(key, type) reads it back, or null when there is
 * none, it cannot be read, or it is not of that type. Values are stored with Java serialization.
 */
package cc.fussen.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

public final class Cache {

    private static final Object LOCK = new Object();

    private final Context context;
    private String dir;

    private Cache(Context context) {
        this.context = context;
    }

    public static Cache with(Context context) {
        return new Cache(context);
    }

    /** The folder the entries live in. */
    public Cache path(String dir) {
        this.dir = dir;
        return this;
    }

    public void saveCache(String key, String value) {
        write(key, value);
    }

    public <T> T getCache(String key, Class<T> type) {
        File file = fileFor(key);
        synchronized (LOCK) {
            if (!file.isFile()) {
                return null;
            }
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                Object value = in.readObject();
                return type.isInstance(value) ? type.cast(value) : null;
            } catch (Exception e) {
                return null;
            } finally {
                closeQuietly(in);
            }
        }
    }

    private void write(String key, Serializable value) {
        File file = fileFor(key);
        synchronized (LOCK) {
            File folder = file.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                return;
            }
            if (value == null) {
                file.delete();
                return;
            }
            File tmp = new File(folder, file.getName() + ".tmp");
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new FileOutputStream(tmp));
                out.writeObject(value);
                out.close();
                out = null;
                if (!tmp.renameTo(file)) {
                    file.delete();
                    tmp.renameTo(file);
                }
            } catch (Exception e) {
                tmp.delete();
            } finally {
                closeQuietly(out);
            }
        }
    }

    private File fileFor(String key) {
        File folder = dir != null ? new File(dir) : context.getCacheDir();
        return new File(folder, md5(String.valueOf(key)));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
