/*
 * Formats doubles with half-up rounding to a fixed number of decimals.
 */
package com.selsaza.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class _Doubles {
    private _Doubles() {
    }

    /** 四舍五入保留 scale 位小数；isGrouping 为 true 时千位加逗号 */
    public static String format(double value, int scale, boolean isGrouping) {
        // valueOf works from the double's shortest decimal text, so 2.675 at scale 2 rounds to
        // 2.68.
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
        if (!isGrouping) return decimal.toPlainString();
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(scale);
        format.setMaximumFractionDigits(scale);
        // Grouping follows the default locale, so 1234567.891 at scale 2 gives 1,234,567.89 in an
        // English locale.
        return format.format(decimal);
    }
}
