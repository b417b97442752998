/*
 * Fills an Anko alert builder with the activity's ganqing_list as a tappable list and hands each
 * tap to LoveItemClick.
 */
package com.solvotra.qwapp.ui.user

import org.jetbrains.anko.AlertBuilder

class LoveDialogBuilder(val activity: UserInfoActivity) : Function1<AlertBuilder<*>, Unit> {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.items(activity.data.ganqing_list, LoveItemClick(this))
    }
}
