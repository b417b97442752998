/*
 * LinearLayoutManager that catches IndexOutOfBoundsException thrown during child layout instead of
 * letting it propagate, and logs it only when LogUtil.DEBUG is on.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsaza.core.debug.LogUtil;

public class _LinearLayoutManager extends LinearLayoutManager {

    public _LinearLayoutManager(Context context) {
        super(context);
    }

    public _LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public _LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The caught exception is not rethrown, so that layout call simply returns after the point
        // where the super call threw.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            if (LogUtil.DEBUG) {
                LogUtil.w(e);
            }
        }
    }
}
