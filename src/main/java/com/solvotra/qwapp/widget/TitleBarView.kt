/*
 * A title bar that inflates layout_title_bar into itself and configures the inflated children from
 * XML attributes. It can set a title, hide the back button, and show text and/or an icon on the
 * right. Every constructor takes attrs, so the view is meant to be built from XML.
 */
package com.solvotra.qwapp.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.solvotra.qwapp.R

class TitleBarView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    /**
     * Unlike the other constructors, this one takes a non-null AttributeSet.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Passing attachToRoot as true makes the children part of this view, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        // The TypedArray is recycled at the end of this block and must not be read after that.
        context.obtainStyledAttributes(attrs, R.styleable.TitleBarView).also {
            // 标题
            val title = it.getString(R.styleable.TitleBarView_tb_title)
            // A missing or empty title keeps whatever text the layout sets.
            if (!TextUtils.isEmpty(title)) {
                val tvTitle = findViewById<TextView>(R.id.tv_titleBar_title)
                tvTitle.text = title
            }
            // back
            val showBack = it.getBoolean(R.styleable.TitleBarView_tb_back, true)
            if (!showBack) {
                val tvBack = findViewById<ImageView>(R.id.tv_titleBar_back)
                // INVISIBLE rather than GONE keeps the button's space, so the layout around it
                // does not shift. Any click listener on it is also cleared.
                tvBack.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(null)
            }

            // 右边文本
            val hintTitle = it.getString(R.styleable.TitleBarView_tb_hint)
            // The right-hand text becomes visible only when tb_hint has non-blank text.
            if (!(hintTitle.isNullOrBlank())) {
                findViewById<TextView>(R.id.tv_titleBar_right).apply {
                    visibility = View.VISIBLE
                    text = hintTitle
                }
            }
            // 右边icon
            val hintTitleIcon = it.getDrawable(R.styleable.TitleBarView_tb_hintIcon)
            // The icon goes on the same tv_titleBar_right view as the hint text, so both can show
            // together. setCompoundDrawables uses the drawable's current bounds, so they are set
            // to its intrinsic size first or the icon could draw at zero size.
            if (hintTitleIcon != null) {
                findViewById<TextView>(R.id.tv_titleBar_right).apply {
                    visibility = View.VISIBLE
                    hintTitleIcon.setBounds(
                        0,
                        0,
                        hintTitleIcon.intrinsicWidth,
                        hintTitleIcon.intrinsicHeight
                    )
                    setCompoundDrawables(null, null, hintTitleIcon, null)
                }
            }
            // Recycling returns the TypedArray for reuse once all attributes have been read.
            it.recycle()
        }
    }
}
