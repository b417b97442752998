/*
 * FrameLayout that hands itself, its context and its XML attributes to
 * ShapeDrawableHelper.initShapeDrawable right after standard construction. Code-built instances
 * pass null attributes.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

import com.selsaza.core.helper.ShapeDrawableHelper;

public class _FrameLayout extends FrameLayout {
    public _FrameLayout(Context context) {
        this(context, null);
    }

    public _FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }
}
