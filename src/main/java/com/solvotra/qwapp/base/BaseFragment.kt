/*
 * Base fragment with an empty click handler, a toast helper that skips null or empty text, and
 * shortcuts to finish the host activity and to find views. findViewById throws unless the
 * fragment's view exists.
 */
package com.solvotra.qwapp.base

import android.view.View
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment(), View.OnClickListener {

    override fun onClick(v: View) {
    }

    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    fun finish() {
        activity?.finish()
    }

    fun <T : View> findViewById(@IdRes id: Int): T = requireView().findViewById(id)
}
