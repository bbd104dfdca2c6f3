/*
 * Adds phone binding to the verify-code screen: once the code input is complete, it sends the
 * mobile number and code to the presenter. bindSuccess then returns RESULT_OK to the caller or
 * opens MainActivity, depending on the BUNDLE_KEY_TYPE extra.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.login.activity.InputVerifyCodeActivity
import com.torletec.zhuozan.baby.login.widget.VerifyCodeInputView
import com.torletec.zhuozan.baby.main.activity.MainActivity

class BindPhoneVerifyActivity : InputVerifyCodeActivity(), BindPhoneVerifyContract.View{
	var presenter = BindPhoneVerifyPresenter(this)
	var interceptorBind = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A missing extra gives false, which leads to the MainActivity path.
		interceptorBind = intent.getBooleanExtra("BUNDLE_KEY_TYPE", false)
		initView()
	}

	private fun initView() {
		val verifyCodeInputView: VerifyCodeInputView = findViewById(R.id.verifyCodeInputView)
		verifyCodeInputView.setInputCompleteListener(object : VerifyCodeInputView.InputCompleteListener{

			override fun inputComplete(verifyCode: String) {
				presenter.bindPhone(mobile,verifyCode)
			}

			// Invalid input is ignored, and no bind request is sent.
			override fun invalidContent() {

			}

		})
	}

	override fun bindSuccess() {
		if (interceptorBind){
			setResult(Activity.RESULT_OK)
			finish()
		}else {
			// This activity is not finished on this path.
			startActivity(Intent(this, MainActivity::class.java))
		}
	}

	override fun onDestroy() {
		presenter.onDestroy()
		super.onDestroy()
	}
}
