/*
 * Fills an Anko alert builder for logout with a confirmation message, an OK button and a cancel
 * button. OK goes to LogoutConfirmListener and cancel goes to the no-op LogoutCancelListener.
 */
package com.solvotra.qwapp.ui.user

import org.jetbrains.anko.AlertBuilder

class LogoutDialogBuilder(val activity: UserInfoActivity) : Function1<AlertBuilder<*>, Unit> {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.message = "确认退出登录么?"
        // Passing this lets the confirm callback reach the activity.
        builder.positiveButton(android.R.string.ok, LogoutConfirmListener(this))
        builder.negativeButton(android.R.string.cancel, LogoutCancelListener)
    }
}
