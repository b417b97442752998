/*
 * Advances its pages every 4 seconds while attached to a window, wrapping from the last page back
 * to the first.
 */
package com.selsaza.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.selsaza.core.widget.view._ViewPager;

/**
 * 自动轮播，到最后一页后回到第一页
 */
public class _LooperViewPager extends _ViewPager {
    private static final long INTERVAL = 4000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Scrolls smoothly except on the wrap, which jumps: with 3 pages, item 2 goes to 0
                // without animation.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), getCurrentItem() + 1 < adapter.getCount());
            }
            // Reschedules itself even with zero or one page, so pages added later start rotating.
            postDelayed(this, INTERVAL);
        }
    };

    public _LooperViewPager(Context context) {
        super(context);
    }

    public _LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing the pending tick first keeps a reattach from running two loops at once.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
