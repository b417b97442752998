/*
 * Base64-encodes bytes into a single line with no line breaks.
 */
package com.selsaza.core.utils;

import android.util.Base64;

public final class _Base64 {
    private _Base64() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
