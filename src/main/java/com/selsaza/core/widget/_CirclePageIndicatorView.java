/*
 * Draws one dot per ViewPager page, centred as a row, with the selected page's dot opaque white
 * and the others translucent white. setupWithViewPager must be called first: it stores the pager,
 * seeds the selected index and registers a listener that updates the index and redraws. With no
 * pager, no adapter, or fewer than two pages, nothing is drawn.
 */
package com.selsaza.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 圆点指示器，每页一个点，当前页实心
 */
public class _CirclePageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int current;

    public _CirclePageIndicatorView(Context context) {
        this(context, null);
    }

    public _CirclePageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count <= 1) return;
        // The radius is 3dp and the spacing between centres is 12dp. For example, density 2 gives
        // a 6px radius and a 24px gap, so three pages on a 100px-wide view put the dots at 26, 50
        // and 74.
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(start + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
