/*
 * Extends LinearLayout with extras read once from XML in init: a solid-color divider, a maximum
 * height, an aspect ratio and an option to drop the top, left and right system window insets.
 * Shape background setup goes to ShapeDrawableHelper before any attributes are read. onMeasure
 * uses the stored fields. With a positive ratio and layout params set, it derives one dimension
 * from the other; otherwise it caps the height at maxHeight when one is set. The Checkable methods
 * map checked state onto the view's selected state, so state_selected drawables follow it.
 */
package com.selsaza.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.selsaza.core.R;
import com.selsaza.core.helper.ShapeDrawableHelper;

public class _LinearLayout extends LinearLayout implements Checkable {

    /**
     * Width-to-height ratio of the content area inside the padding; zero or negative turns ratio
     * sizing off.
     */
    private float aspectRatio = 0;
    /**
     * Height cap in pixels; zero means no cap, and the cap is only applied when ratio sizing is
     * off.
     */
    private int maxHeight = 0;
    private boolean disableFitsSystemWindows;

    public _LinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public _LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public _LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public _LinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ShapeDrawableHelper.initShapeDrawable(this, context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable._LinearLayout);
            // The -1 default marks the attribute as absent, so only a positive thickness installs
            // a divider; its color defaults to 0, which is transparent.
            int height = a.getDimensionPixelSize(R.styleable._LinearLayout_lib_dividerHeight, -1);
            if (height > 0) {
                _setDividerDrawable(height, a.getColor(R.styleable._LinearLayout_lib_divider, 0));
            }
            maxHeight = a.getDimensionPixelSize(R.styleable._LinearLayout_lib_maxHeight, maxHeight);
            disableFitsSystemWindows = a.getBoolean(R.styleable._LinearLayout_lib_disableFitsSystemWindows, false);

            aspectRatio = a.getFloat(R.styleable._LinearLayout_lib_aspectRatio, aspectRatio);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (aspectRatio <= 0 || lp == null) {
            // The cap replaces the parent's height spec outright with AT_MOST maxHeight, so the
            // parent's own height limit is not consulted here.
            super.onMeasure(widthMeasureSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
            return;
        }

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // A zero or wrap_content height is derived from the width. For example, spec width 400,
        // horizontal padding 20, vertical padding 20 and ratio 2 give (400-20)/2+20 = 210.
        if (lp.height == 0 || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 给定宽度计算高度
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int width = measureWidth - hPadding;
            int height = (int) (((width / aspectRatio) + vPadding));
            // resolveSize lets an EXACTLY parent height, or a smaller AT_MOST one, override the
            // computed value, and the result is then forced as EXACTLY.
            measureWidth = resolveSize(height, heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        } else {
            // 给定高度计算宽度
            int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Any other height derives the width. For example, spec height 300, vertical padding
            // 20 and ratio 2 give 280*2 plus the horizontal padding.
            int height = measureHeight - vPadding;
            int width = (int) ((height * aspectRatio) + hPadding);
            width = resolveSize(width, widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * width is the divider thickness. It lies on the x axis for horizontal layouts and on the y
     * axis for vertical ones, using the orientation at the time of the call.
     */
    public void _setDividerDrawable(int width, int color) {
        GradientDrawable divider = new GradientDrawable();
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            divider.setSize(width, 0);
        } else {
            divider.setSize(0, width);
        }
        divider.setColor(color);

        setDividerDrawable(divider);
        if (getShowDividers() == SHOW_DIVIDER_NONE) {
            // 如果没有分割线显示类型，则显示(SHOW_DIVIDER_MIDDLE)--
            this.setShowDividers(SHOW_DIVIDER_MIDDLE);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Zeroing top, left and right leaves only the bottom inset for the default handling to
        // apply as padding.
        if (disableFitsSystemWindows && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            insets.top = insets.left = insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (disableFitsSystemWindows) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Same rule for the newer inset path: keep only the bottom system inset before the
                // default handling runs.
                insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
                return super.onApplyWindowInsets(insets);
            } else {
                return insets;
            }
        } else {
            return super.onApplyWindowInsets(insets);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked is stored as the selected flag, so isChecked and toggle read and flip that same
        // flag.
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
        setSelected(!isSelected());
    }

}
