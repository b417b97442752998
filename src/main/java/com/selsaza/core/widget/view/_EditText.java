/*
 * EditText that, once the base constructor has run, passes itself, its context and its XML
 * attributes to ShapeDrawableHelper.initShapeDrawable. The one-argument constructor passes null
 * attributes.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.selsaza.core.helper.ShapeDrawableHelper;

public class _EditText extends AppCompatEditText {
    public _EditText(Context context) {
        this(context, null);
    }

    public _EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }
}
