/*
 * Handles a tap on a reward row with checks in order: already received, then too few consecutive
 * sign-ins, and only then a possible web page.
 */
package com.solvotra.qwapp.ui.user

import android.view.View
import android.widget.Toast

import com.solvotra.qwapp.entity.SignInfoEntity

import org.jetbrains.anko.startActivity

class SignRewardClickListener constructor(
    private val adapter: SignRewardAdapter,
    private val reward: SignInfoEntity.Reward
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (reward.is_receive == 1){
            Toast.makeText(adapter.fragment.context, "您已经领取过礼物了", Toast.LENGTH_SHORT).show()
        } else if (reward.days > adapter.entity.sign_in_count_new){
            Toast.makeText(adapter.fragment.context, "连续签到未满，还不能领取", Toast.LENGTH_SHORT).show()
        }else{
            // Only flag 4 with a non-empty receive_url opens WebActivity with that URL under
            // "data". Other flags do nothing.
            if (reward.flag == 4 && !reward.receive_url.isNullOrEmpty()){
                adapter.fragment.requireActivity().startActivity<WebActivity>("123123" to "web", "data" to reward.receive_url)
            }
        }

    }
}
