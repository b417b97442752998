/*
 * Runs the resend countdown on the tv_time view of OrderResultActivity. Each tick shows the
 * remaining seconds and blocks taps, and on finish a tap requests a new code through the
 * activity's codeData.
 */
package com.solvotra.qwapp.ui.order

import android.os.CountDownTimer
import android.widget.TextView

import com.solvotra.qwapp.R

class SmsCodeCountDownTimer(private val activity: OrderResultActivity, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        activity.findViewById<TextView>(R.id.tv_time).isEnabled = true
        activity.findViewById<TextView>(R.id.tv_time).text = "重新获取验证码"
        activity.findViewById<TextView>(R.id.tv_time).setOnClickListener {
            activity.codeData._refreshData("mobile" to activity.phone, "type" to "1", "order_id" to activity.orderId)
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 59999 ms shows "59s".
        activity.findViewById<TextView>(R.id.tv_time).text = "${millisUntilFinished / 1000}s可重新获取"
        activity.findViewById<TextView>(R.id.tv_time).setOnClickListener {}
    }
}
