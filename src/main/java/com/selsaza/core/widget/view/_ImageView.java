/*
 * ImageView that, after the AppCompat constructor, gives ShapeDrawableHelper.initShapeDrawable the
 * view, its context and its XML attributes. The context-only constructor supplies null attributes.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selsaza.core.helper.ShapeDrawableHelper;

public class _ImageView extends AppCompatImageView {
    public _ImageView(Context context) {
        this(context, null);
    }

    public _ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
    }
}
