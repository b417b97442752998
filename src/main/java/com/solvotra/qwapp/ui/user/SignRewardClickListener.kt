package com.solvotra.qwapp.ui.user

import android.view.View
import android.widget.Toast

import com.solvotra.qwapp.entity.SignInfoEntity

import org.jetbrains.anko.startActivity

class SignRewardClickListener constructor(
    private val adapter: SignActivitySignHomeFragmentInitDataClosure2,
    private val s: SignInfoEntity.Reward
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (s.is_receive == 1){
            Toast.makeText(adapter.fragment.context, "您已经领取过礼物了", Toast.LENGTH_SHORT).show()
        } else if (s.days > adapter.entity.sign_in_count_new){
            Toast.makeText(adapter.fragment.context, "连续签到未满，还不能领取", Toast.LENGTH_SHORT).show()
        }else{
            if (s.flag == 4 && !s.receive_url.isNullOrEmpty()){
                adapter.fragment.requireActivity().startActivity<WebActivity>("123123" to "web", "data" to s.receive_url)
            }
        }

    }
}
