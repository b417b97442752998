/*
 * Positive-button callback for the logout dialog. It reaches the activity through the builder and
 * starts loading its exitData.
 */
package com.solvotra.qwapp.ui.user

import android.content.DialogInterface

class LogoutConfirmListener(private val parent: LogoutDialogBuilder) : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        parent.activity.exitData._loadData()
    }
}
