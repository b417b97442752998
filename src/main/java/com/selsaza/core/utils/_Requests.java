/*
 * Builds a URL from a base string plus map entries appended as query parameters; the base URL's
 * own path and query stay in place.
 */
package com.selsaza.core.utils;

import android.net.Uri;

import java.util.Map;

public final class _Requests {
    private _Requests() {
    }

    /** 把参数拼接到 url 的查询串，null 值跳过 */
    public static String encodeUrl(String url, Map<String, ?> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Entries with null values are skipped, and every other value is turned into text
                // by String.valueOf before Uri.Builder encodes it.
                if (e.getValue() != null) builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return builder.build().toString();
    }
}
