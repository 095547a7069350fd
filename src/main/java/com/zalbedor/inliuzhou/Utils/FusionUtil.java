/*
 * Builds the single request URL that carries several feed URLs to the server's Fusion.aspx, and
 * judges the parsed answer. buildURL runs before the request; checkResult runs after the answer
 * has been read into FusionResult items.
 */
package com.zalbedor.inliuzhou.Utils;

import com.zalbedor.inliuzhou.Model.FusionResult;
import com.zalbedor.inliuzhou.MyApplication;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 作用:融合请求：several feed URLs fetched in one request to the server's Fusion.aspx, whose answer
 * FusionHandle reads back into one FusionResult per URL.
 */
public class FusionUtil {

    public static String buildURL(ArrayList<String> urls) {
        StringBuilder sb = new StringBuilder();
        for (String url : urls) {
            // A separator goes before every URL except the first, so ["a","b"] joins as "a|b".
            if (sb.length() > 0) sb.append('|');
            sb.append(url);
        }
        try {
            // The whole joined string is URL-encoded, so the "|" and any "?" or "&" inside the
            // feed URLs stay within the urls parameter. An empty list gives an empty value, and
            // any failure returns null.
            return Utils.Get_httpServer_URL(MyApplication.getInstance()) + "Fusion.aspx?urls="
                    + URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the fused answer holds results and every one of them succeeded (state 1; -1 is a
     * failed inner request).
     */
    public static boolean checkResult(ArrayList<FusionResult> results) {
        if (results == null || results.size() == 0) return false;
        for (FusionResult r : results) {
            if (r.state != 1 || r.XMLContent == null) return false;
        }
        return true;
    }
}
