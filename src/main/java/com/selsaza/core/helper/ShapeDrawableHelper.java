/*
 * Builds a GradientDrawable background for a view from four attributes in the res-auto namespace,
 * read straight from the AttributeSet. Each value may be a resource reference or a literal string.
 * color and dimension try the reference first and fall back to parsing the literal. No background
 * is set unless a fill or a stroke color is present.
 */
package com.selsaza.core.helper;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 根据布局属性 lib_solidColor / lib_strokeColor / lib_strokeWidth / lib_radius 生成背景
 */
public class ShapeDrawableHelper {
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    public static void initShapeDrawable(View view, Context context, AttributeSet attrs) {
        if (attrs == null) return;
        Integer solid = color(context, attrs, "lib_solidColor");
        Integer stroke = color(context, attrs, "lib_strokeColor");
        float strokeWidth = dimension(context, attrs, "lib_strokeWidth");
        float radius = dimension(context, attrs, "lib_radius");
        if (solid == null && stroke == null) return;
        GradientDrawable drawable = new GradientDrawable();
        if (solid != null) drawable.setColor(solid);
        // Stroke width and radius are 0 when absent. The width is cut to whole pixels, so 0.4dp at
        // density 2 gives 0.
        if (stroke != null) drawable.setStroke((int) strokeWidth, stroke);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    private static Integer color(Context context, AttributeSet attrs, String name) {
        // 0 is the no-resource default, and in that case the literal value is read next.
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) return context.getResources().getColor(res, context.getTheme());
        String value = attrs.getAttributeValue(NS, name);
        // null means the attribute is absent. A literal that parseColor does not accept makes it
        // throw.
        return value == null ? null : android.graphics.Color.parseColor(value);
    }

    private static float dimension(Context context, AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) return context.getResources().getDimension(res);
        String value = attrs.getAttributeValue(NS, name);
        if (value == null) return 0;
        // Splits a literal such as "12dp" into 12 and "dp". Any unit other than px or sp,
        // including dp, dip or none, is treated as dp, so "12" alone gives 12dp and "3px" stays 3.
        float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
        String unit = value.replaceAll("^[^a-z]+", "");
        int type = unit.equals("px") ? TypedValue.COMPLEX_UNIT_PX : unit.equals("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP;
        return TypedValue.applyDimension(type, number, context.getResources().getDisplayMetrics());
    }
}
