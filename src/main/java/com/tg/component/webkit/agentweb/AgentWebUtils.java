/*
 * Splits a URL, or the part of it after a "#/" route, into a base URL and a map of query
 * parameters. The helpers answer single lookups and read flag values from that map, and each one
 * re-parses the URL.
 */
package com.tg.component.webkit.agentweb;

import android.text.TextUtils;

import com.tg.baselib.utils.ParseUtil;
import com.tg.baselib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AgentWebUtils {

    /**
     * Null or blank input yields an entity with both fields null. When "#/" is present, only the
     * substring chosen by StringUtils.getSubString is parsed.
     */
    public static UrlEntity getParse(String url) {
        UrlEntity entity = new UrlEntity();
        if (url == null) return entity;
        url = url.trim();
        if (TextUtils.isEmpty(url))
            return entity;
        String realValueString;
        if (url.contains("#/")) {
            realValueString = StringUtils.getSubString(url, "#/");
        } else {
            realValueString = url;
        }
        // Only the text between the first and second '?' is read. Example: "a?x=1&y&z=" gives
        // baseUrl "a" and params {x=1, z=""}. The pair "y" is skipped because it has no '=', and
        // in "k=b=c" the key k keeps only "b".
        String[] urlSplit = realValueString.split("\\?");
        entity.baseUrl = urlSplit[0];
        // Without a query, params stays null, which callers treat as "no parameters".
        if (urlSplit.length == 1) return entity;
        String[] paramsSplit = urlSplit[1].split("&");
        entity.params = new HashMap<>();
        for (String s : paramsSplit) {
            if (s.contains("=")) {
                String[] ss = s.split("=");
                // a parameter without a value ("key=") is stored with an empty value
                if (ss.length > 0) {
                    entity.params.put(ss[0], ss.length > 1 ? ss[1] : "");
                }
            }
        }
        return entity;
    }

    public static String getValue(String url, String key) {
        if (getParams(url) != null) {
            // Returns null both for a URL without a query and for a key that is absent.
            return getParams(url).get(key);
        } else {
            return null;
        }
    }

    /**
     * The default is kept only when the key is absent; a present value counts as true only if it
     * parses to 1, so "0" or "yes" give false.
     */
    public static boolean isShowTitle(String url, String key, boolean isShowTitle) {
        String mValue = getValue(url, key);
        if (mValue == null) return isShowTitle;
        return ParseUtil.parseInt(mValue) == 1;
    }

    public static Map<String, String> getParams(String url) {
        return getParse(url).params;
    }

    public static class UrlEntity {
        public String baseUrl;
        public Map<String, String> params;
    }
}
