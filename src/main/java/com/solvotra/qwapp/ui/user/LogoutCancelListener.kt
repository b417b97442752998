/*
 * Negative-button callback for the logout dialog. Its body is empty, so choosing cancel starts no
 * logout work.
 */
package com.solvotra.qwapp.ui.user

import android.content.DialogInterface

object LogoutCancelListener : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {

    }
}
