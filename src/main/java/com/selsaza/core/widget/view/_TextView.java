/*
 * TextView that runs ShapeDrawableHelper.initShapeDrawable with itself, its context and its
 * attributes right after AppCompat construction. The context-only constructor passes null
 * attributes.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selsaza.core.helper.ShapeDrawableHelper;

public class _TextView extends AppCompatTextView {
    public _TextView(Context context) {
        this(context, null);
    }

    public _TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }
}
