/*
 * Base activity that, whenever content is set, wires any view with id tv_titleBar_back to
 * onBackPressed. It also offers a toast helper that ignores null or empty text.
 */
package com.solvotra.qwapp.base

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.solvotra.qwapp.R

open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    override fun onContentChanged() {
        super.onContentChanged()
        //标题栏返回键
        findViewById<View>(R.id.tv_titleBar_back)?.setOnClickListener { onBackPressed() }
    }

    override fun onClick(v: View) {
    }

    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
