/*
 * ViewPager subclass with the two standard constructors and no added behaviour; _LooperViewPager
 * extends it.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class _ViewPager extends ViewPager {
    public _ViewPager(Context context) {
        super(context);
    }

    public _ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
