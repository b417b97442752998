/*
 * ListView with overscroll disabled, whose height onMeasure either expands to its content or caps
 * at maxHeight, based on two fields set in init.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.selsaza.core.R;

public class _ListView extends ListView {

    /**
     * Defaults to true for instances built in code. When inflated from XML, the attribute default
     * is false, so expansion is on only if the attribute sets it.
     */
    private boolean isExpand = true;
    private int maxHeight = 0;

    public _ListView(Context context) {
        super(context);
        init(context, null);
    }

    public _ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (attrs == null) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable._ListView);
        isExpand = ta.getBoolean(R.styleable._ListView_lib_isExpand, false);
        maxHeight = ta.getDimensionPixelSize(R.styleable._ListView_lib_maxHeight, maxHeight);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpand) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
            // MeasureSpec. Under AT_MOST, the list sizes itself to its rows' combined height.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else if (maxHeight > 0) {
            int expandSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
