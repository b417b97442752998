/*
 * Validates phone strings against an 11-digit pattern: a 1, then a digit 3–9, then nine more
 * digits; null never matches.
 */
package com.selsaza.core.utils;

import java.util.regex.Pattern;

public final class _Strings {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private _Strings() {
    }

    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
