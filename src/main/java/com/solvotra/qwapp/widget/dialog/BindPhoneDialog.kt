/*
 * Binds a phone number: the get-code button sends the number to Api.SendSMSCode, and submit sends
 * the number and the code to Api.BindPhone. Both requests are LoadData objects built once in init
 * and reused on each click. When the send completes, the code button is disabled and a 30-second
 * countdown shows the seconds left before enabling it again. When the bind completes, the phone
 * field's text goes to _callBackListener with code 0 and the dialog closes.
 */
package com.solvotra.qwapp.widget.dialog

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._EditText

/**
 * Describe:绑定手机号
 *
 */
class BindPhoneDialog(val activity: BaseActivity) : _BaseDialog(activity),View.OnClickListener {

	private lateinit var bindData:LoadData<Void>
	private lateinit var sendData:LoadData<Void>


	init {
		setContentView(R.layout.dialog_bind_phone)
		findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
		findViewById<TextView>(R.id.tv_getCode).setOnClickListener(this)
		initRequest()
	}



	private fun initRequest(){

		bindData = LoadData<Void>(Api.BindPhone,activity).apply {
			_setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity){
				override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
					// The phone is read from the field when the request completes, so it is
					// whatever the field holds at that moment.
					_callBackListener?.let {
						//返回手机号
						it.callBack(0,findViewById<_EditText>(R.id.edit_phone).text)
					}
					dismiss()
				}
			})
		}


		sendData = LoadData<Void>(Api.SendSMSCode,activity).apply {
			_setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity){
				override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
					// It stays disabled until the timer's onFinish enables it again.
					findViewById<TextView>(R.id.tv_getCode).isEnabled = false
					activity.showToast(result.message)
					timer.start()
				}
			})
		}

	}


	override fun onClick(v: View?) {
		when(v?.id){
			R.id.tv_submit->{
				val account = findViewById<_EditText>(R.id.edit_phone).text.toString()
				// isBlank rejects empty and whitespace-only input; no other format check runs
				// before the request.
				if(account.isBlank()){
					activity.showToast("请输入手机号")
					return
				}

				val code = findViewById<_EditText>(R.id.edit_code).text.toString()
				// The code is checked only after the phone, so at most one toast shows per click.
				if(code.isBlank()){
					activity.showToast("请输入验证码")
					return
				}

				bindData._refreshData("mobile" to account,"captcha" to code)
			}
			R.id.tv_getCode->{

				val account = findViewById<_EditText>(R.id.edit_phone).text.toString()
				if(account.isBlank()){
					activity.showToast("请输入手机号")
					return
				}

				sendData._refreshData("mobile" to account,"type" to "5")
			}
			else->{}
		}
	}


	/**
	 * Counts down 30 s in 1 s ticks.
	 */
	private val timer = object : CountDownTimer(30 * 1000, 1000) {
		override fun onFinish() {
			// Views are reached with ?., so a missing view skips the update instead of throwing.
			findViewById<TextView>(R.id.tv_getCode)?.text = "获取验证码"
			findViewById<TextView>(R.id.tv_getCode)?.isEnabled = true
		}

		override fun onTick(millisUntilFinished: Long) {
			// Integer division drops the fraction, for example 29500 ms shows "29s".
			val time = millisUntilFinished / 1000
			findViewById<TextView>(R.id.tv_getCode)?.text = "${time}s"
		}
	}



}
