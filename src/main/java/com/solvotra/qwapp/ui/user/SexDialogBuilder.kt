/*
 * Fills an Anko alert builder with the activity's sex_list as a tappable list and hands each tap
 * to SexItemClick.
 */
package com.solvotra.qwapp.ui.user

import org.jetbrains.anko.AlertBuilder

class SexDialogBuilder(val activity: UserInfoActivity) : Function1<AlertBuilder<*>, Unit> {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.items(activity.data.sex_list, SexItemClick(this))
    }
}
