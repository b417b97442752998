/*
 * Builds rounded-rectangle backgrounds in code: filled with the colour, or transparent with a
 * stroke of that colour. The stroke width is ignored when the shape is filled.
 */
package com.solvotra.qwapp.widget

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

object ShapeUtils {

    /**
     * 圆角矩形背景, 圆角 (左上, 右上, 右下, 左下) 与描边宽度单位为 dp
     */
    fun getRoundRectDrawable(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int,
                             color: Int, isFill: Boolean, strokeWidth: Int): GradientDrawable {
        // System density, not a context's, converts dp to px; e.g. topLeft 4 at density 3 gives a
        // 12px radius.
        val density = Resources.getSystem().displayMetrics.density
        val tl = topLeft * density
        val tr = topRight * density
        val br = bottomRight * density
        val bl = bottomLeft * density
        val drawable = GradientDrawable()
        // Each corner takes an x and a y radius, so every value appears twice to keep the corners
        // circular.
        drawable.cornerRadii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
        if (isFill) {
            drawable.setColor(color)
        } else {
            drawable.setColor(Color.TRANSPARENT)
            // The stroke width is truncated to whole pixels; e.g. 1dp at density 2.75 gives 2px.
            drawable.setStroke((strokeWidth * density).toInt(), color)
        }
        return drawable
    }
}
