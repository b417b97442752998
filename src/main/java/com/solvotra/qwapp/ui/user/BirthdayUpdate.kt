/*
 * Runs after a birthday update succeeds and writes the already formatted birthday string into the
 * activity's tv_birthday view.
 */
package com.solvotra.qwapp.ui.user

import android.widget.TextView

import com.solvotra.qwapp.R

class BirthdayUpdate(private val parent: BirthdayPickerListener, private val birthday: String) : Function0<Unit> {
    override fun invoke() {
        val tv = parent.activity.findViewById<TextView>(R.id.tv_birthday)
        tv.text = birthday
    }
}
