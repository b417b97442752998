/*
 * Handles a tap in the ganqing_list dialog. It sends the tapped position as marriage_status
 * through updateData and, after the update succeeds, shows the matching list entry in tv_love.
 */
package com.solvotra.qwapp.ui.user

import android.content.DialogInterface
import android.widget.TextView

import com.solvotra.qwapp.R
import com.solvotra.qwapp.tools.refreshDataForExtra

class LoveItemClick(private val parent: LoveDialogBuilder) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // The zero-based position is sent as text, so tapping the third entry sends "2".
        parent.activity.updateData.refreshDataForExtra(*arrayOf("marriage_status" to which.toString()), onSuccess = LoveSelected(which))
    }

    /**
     * An inner class so it can reach the activity through parent. It reads ganqing_list again at
     * success time, so index must still be inside that list.
     */
    private inner class LoveSelected(private val index: Int) : Function0<Unit> {
        override fun invoke() {
            val tv = parent.activity.findViewById<TextView>(R.id.tv_love)
            tv.text = parent.activity.data.ganqing_list[index]
        }
    }
}
