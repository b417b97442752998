/*
 * When clicked, calls goLink on the Link given at construction, passing the clicked view's
 * context.
 */
package com.solvotra.qwapp.ui.main

import android.view.View

import com.solvotra.qwapp.entity.Link

class Home0Ad2ClickListener(private val link: Link) : View.OnClickListener {

    override fun onClick(view: View) {
        link.goLink(view.context)
    }

}
