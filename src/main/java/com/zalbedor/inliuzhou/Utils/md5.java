/*
 * Every entry point funnels into Md5. Md5 digests the UTF-8 bytes and writes each byte as two
 * lowercase hex digits, so the result is always 32 characters, or the empty string on any
 * exception.
 */
package com.zalbedor.inliuzhou.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Lowercase hex MD5 of UTF-8 text: passwords (UserMd5), the version feed's hash (Md5) and
 * cache file names (get32MD5).
 */
public class md5 {

    public static String Md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // b & 0xff turns a negative byte such as -1 into 255, which is printed as ff.
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String UserMd5(String password) {
        return Md5(password);
    }

    public static String get32MD5(String text) {
        return Md5(text);
    }
}
