/*
 * Full-screen photo viewer that reads an image URL list, a display mode and a starting index from
 * its launching intent, then fills a pager with PhotoPagerAdapter and opens at that index.
 */
package com.solvotra.qwapp.ui.goods

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.selsaza.core.widget.view._ViewPager

class PhotoViewActivity: BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        // Each extra falls back to a default when the intent or key is missing: source mode off,
        // start at page 0.
        val isSource = intent?.getBooleanExtra("123123", false) ?: false
        val imgsetImgs = intent?.getStringArrayListExtra("data")
        var index = intent?.getIntExtra("FDSAF", 0) ?: 0

        findViewById<TextView>(R.id.tv_titleBar_title).text = intent?.getStringExtra(Intent.EXTRA_TITLE)
        var viewPager = findViewById<_ViewPager>(R.id.viewPager)

        // The same list is given both as imgsetImgs and as the pager items.
        var adapter = PhotoPagerAdapter(this,isSource, imgsetImgs,
                R.layout.item_page_zoom_image, imgsetImgs)
        viewPager.adapter = adapter
        viewPager.currentItem = index
    }

}
