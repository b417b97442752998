/*
 * Turns the date chosen in a DatePickerDialog into a birthday string and sends it as the
 * "birthday" field through the activity's updateData. On success, BirthdayUpdate shows the string.
 */
package com.solvotra.qwapp.ui.user

import android.app.DatePickerDialog
import android.widget.DatePicker

import com.solvotra.qwapp.tools.refreshDataForExtra

class BirthdayPickerListener(val activity: UserInfoActivity) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months run from 0 to 11, so one is added. No part is zero-padded, so the
        // ninth day of the first month gives year-1-9.
        val birthday = "$year-${month.plus(1)}-$dayOfMonth"
        activity.updateData.refreshDataForExtra(*arrayOf("birthday" to birthday), onSuccess = BirthdayUpdate(this, birthday))
    }
}
