/*
 * Handles a tap in the sex_list dialog. It sends the tapped position as the "sex" field through
 * updateData and, after the update succeeds, shows the matching list entry in tv_sex.
 */
package com.solvotra.qwapp.ui.user

import android.content.DialogInterface
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.tools.refreshDataForExtra

class SexItemClick(private val parent: SexDialogBuilder) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // The zero-based position is sent as text, so tapping the first entry sends "0".
        parent.activity.updateData.refreshDataForExtra(*arrayOf("sex" to which.toString()), onSuccess = SexSelected(which))
    }

    /**
     * An inner class so it can reach the activity through parent. It reads sex_list again at
     * success time, so index must still be inside that list.
     */
    private inner class SexSelected(private val index: Int) : Function0<Unit> {
        override fun invoke() {
            val tv = parent.activity.findViewById<TextView>(R.id.tv_sex)
            tv.text = parent.activity.data.sex_list[index]
        }
    }
}
