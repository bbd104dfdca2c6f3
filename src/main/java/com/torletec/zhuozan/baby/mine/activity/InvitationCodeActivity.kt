/*
 * Lets the user type an invitation code and bind it to the account through MineApiService. The
 * commit button is enabled only while the typed text passes isInvitationCode, and a tap sends the
 * text, with the request running on the io scheduler and its result handled on the main thread. A
 * result code of 0 shows a toast, sends a tracking event, sets RESULT_OK and finishes, while -10
 * is handed to RemoteAuthManager. Every subscription joins a CompositeDisposable cleared in
 * onDestroy, and each resume can prefill the field from LoginCache.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.text.Editable
import android.text.TextWatcher
import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.DialogSizeUtils
import com.torletec.zhuozan.baby.business.util.isInvitationCode
import com.torletec.zhuozan.baby.login.LoginCache
import com.torletec.zhuozan.baby.mine.model.api.MineApiService
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

@Route(path = "/page/mine/inviteCodeInput")
class InvitationCodeActivity : BaseActivity() {

    /**
     * Collects the bind subscriptions so onDestroy can dispose them before the activity goes away.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DialogSizeUtils.adaptDensity(this, 640f, 1)
        setContentView(R.layout.activity_invitation_code)
        StatusBarHelper.setTranslucent(this, true)
        // Top padding equal to the status bar height keeps the content below the translucent
        // status bar.
        findViewById<ConstraintLayout>(R.id.parentView).setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0)
        setupView()
    }

    private fun setupView() {
        findViewById<AppCompatImageView>(R.id.returnButton).setOnClickListener {
            finish()
        }

        findViewById<AppCompatEditText>(R.id.invitationCodeInputView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val commitButton = findViewById<AppCompatButton>(R.id.commitButton)
                // Re-checks the whole text on each edit, so the button state always matches the
                // current field contents.
                commitButton.isEnabled = isInvitationCode(sequence.toString())
            }
        })

        findViewById<AppCompatButton>(R.id.commitButton).setOnClickListener {
            val invitationCode = getInvitationCode()

            // Only an empty field is rejected here; a well-formed code is already required by the
            // enable rule in onTextChanged.
            if (invitationCode.isNotEmpty()) {
                MineApiService.bindInvitationCode(invitationCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            // A result of -1 is ignored silently, and any code other than -10, -1
                            // or 0 shows a generic failure toast.
                            when (it.code) {
                                -10 -> RemoteAuthManager.onTokenExpired()
                                -1 -> {
                                }
                                0 -> {
                                    onBindSuccess()
                                }
                                else -> ToastHelper.toast("绑定邀请码失败。")
                            }
                        },
                        BindInvitationErrorConsumer()
                ).apply {
                    // subscribe returns the Disposable that apply receives, and it is registered
                    // here so onDestroy can cancel a request still in flight.
                    disposable.add(this)
                }
            } else {
                ToastHelper.toast("请输入邀请码。")
            }
        }
    }

    private fun onBindSuccess() {
        ToastHelper.toast("绑定邀请码成功。")

        TrackHelper.sendGaEvent("邀请好友活动", "绑定邀请成功", "手动输入")

        // The result is set before finish so a caller that started this screen for a result learns
        // that binding succeeded.
        setResult(Activity.RESULT_OK)

        finish()
    }

    private fun getInvitationCode(): String {
        val invitationCodeView = findViewById<AppCompatEditText>(R.id.invitationCodeInputView)

        return invitationCodeView.text.toString()
    }

    override fun onResume() {
        super.onResume()
        StatusBarHelper.setLightStatusBar(this, true)

        // Runs on every resume, so a valid cached code replaces whatever is typed; setText also
        // fires onTextChanged, which enables the commit button.
        LoginCache.cachedInvitationCode()?.takeIf {
            isInvitationCode(it)
        }?.let {
            findViewById<AppCompatEditText>(R.id.invitationCodeInputView).setText(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the light status bar set in onResume.
        StatusBarHelper.setLightStatusBar(this, false)
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops pending callbacks from touching views of a
        // finished activity.
        disposable.clear()
        super.onDestroy()
    }


}
