/*
 * Sets up an Anko alert with a fixed message inviting the user to leave other requests here as a
 * note, plus an OK button that only closes it.
 */
package com.solvotra.qwapp.ui.order

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object OrderMessageTipAlert : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.message = "如果您有其他需求请在此留言"
        alert.positiveButton(android.R.string.ok) { }
    }
}
