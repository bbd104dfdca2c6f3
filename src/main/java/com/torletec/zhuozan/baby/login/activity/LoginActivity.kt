/*
 * Runs a login screen where the user signs in with phone plus password, with phone then a verify
 * code entered on another screen, or through WeChat. Clicks and text changes go to a LoginContract
 * presenter, which answers through the View callbacks below. Two inner state objects share the
 * same widgets and presenter. Whichever one is held in currentState sets the button label,
 * password visibility and enablement, and decides what the next-step click does. Either sign-in
 * path ends with RESULT_OK and finish(); the verify-code path reports back through
 * onActivityResult with request code 100.
 */
package com.torletec.zhuozan.baby.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.navigation.navigateToH5
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.CommonDialog
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginContract.View {

    // Created when the activity object is constructed, before onCreate runs; it is released in
    // onDestroy.
    private var presenter: LoginContract.Presenter = LoginPresenter(this)

    private var pwdState = PasswordState() // This State is to handle login with password logic.
    private var verifyCodeState = VerifyCodeState() // This State is to handle login with verify code logic.
    // Starts in verify-code mode. changeViewState is only called when the user switches modes, so
    // the first screen layout comes from the XML.
    private var currentState: LoginState = verifyCodeState
    // Length of the phone text after the previous onTextChanged pass. The watcher compares the new
    // length with it to tell typing from deleting.
    var lastContentLength: Int = 0
    var isDelete: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initView()
    }

    @SuppressLint("NewApi")
    private fun initView() {

        StatusBarHelper.setTranslucent(this, true)
        // The status bar is made translucent, so content would draw under it without this top
        // padding.
        rootLayout.setPadding(0,getStatusBarHeight(),0,0)

        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_login_activity))
        include.setBackgroundColor(resources.getColor(R.color.transparent))
        setupReactive()
    }

    private fun setupReactive() {

        // Go back
        goBackLayout.setOnClickListener {
            TrackHelper.sendGaEvent("登录", "返回按钮","")
            finish()
        }

        gobackTxt.text = ""

        // Go to service protocol page.
        registerAgreement.setOnClickListener {
            presenter.requestProtocolUrl()
        }

        // Change the login state.
        switchLoginType.setOnClickListener {
            // Toggles between the two modes; changeViewState then updates the widgets for the mode
            // now active.
            this.currentState = if (this.currentState is PasswordState) {
                verifyCodeState
            } else {
                pwdState
            }

            this.currentState.changeViewState()
        }

        // NextSetp check.
        nextStepButton.setOnClickListener {
            // Both modes first need the phone, with spaces removed, to pass the presenter check;
            // otherwise the click does nothing here.
            if (!presenter.isMobileValid(getPhone())) {
                return@setOnClickListener
            }

            currentState.onClick()
        }

        // WeChat login.
        wechatLogin.setOnClickListener {
            TrackHelper.sendGaEvent("登录", "微信登录", "微信登录按钮")
            presenter.loginWithWechat()
        }

        mobileInputView.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                checkNextStepButtonState()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Formats the phone as 3-4-4 digits. Typing "1381" (length 4, previous 3) inserts a
            // space at 3, giving "138 1". Reaching "138 12345" (length 9) gives "138 1234 5".
            // Deleting "5" from "138 1234 5" leaves "138 1234 " (length 9), and the trailing space
            // is removed as well.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val inputPhone = StringBuffer(p0)
                isDelete = p0!!.length <= lastContentLength

                if (!isDelete) {
                    if (p0.length == 4 || p0.length == 9) {
                        if (p0.length == 4) {
                            inputPhone.insert(3, " ")
                        } else {
                            inputPhone.insert(8, " ")
                        }

                        // setText runs this watcher again synchronously. The nested pass sees a
                        // length other than 4 or 9, so it only records the length and does not
                        // loop.
                        mobileInputView.setText(inputPhone.toString())
                        mobileInputView.setSelection(inputPhone.length)
                    }
                }

                if (isDelete) {
                    if (p0.length == 4 || p0.length == 9) {
                        inputPhone.deleteCharAt(p0.length - 1)
                        mobileInputView.setText(inputPhone.toString())
                        mobileInputView.setSelection(inputPhone.length)
                    }
                }

                // Stores the formatted length, not the raw one, so the next pass compares against
                // what the field really shows.
                lastContentLength = inputPhone.length

            }
        })

        mobileInputView.setOnFocusChangeListener { _, focus ->
            setDividerBackground(mobileDivider, focus)
        }

        passwordInputView.addTextChangedListener(createTextWatcher())

        passwordInputView.setOnFocusChangeListener { _, focus ->
            setDividerBackground(passwordDivider, focus)
        }

    }

    // Highlights the divider under the focused input green and returns it to gray when focus
    // leaves.
    private fun setDividerBackground(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            view.setBackgroundColor(resources.getColor(R.color.dada_green_3))
        } else {
            view.setBackgroundColor(resources.getColor(R.color.dada_gray_8))
        }
    }

    // Any password edit only re-evaluates whether the next-step button should be enabled.
    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing.
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing.
            }

            override fun afterTextChanged(s: Editable?) {
                checkNextStepButtonState()
            }
        }
    }

    // Delegates to the active mode, so the same edit can enable the button in one mode and not in
    // the other.
    private fun checkNextStepButtonState() {
        currentState.checkNextStepState()
    }

    // Only the "password" and "wechat" types are tracked; any other type still sets RESULT_OK and
    // closes the screen.
    override fun onLoginSucceed(type: String) {
        when (type) {
            "password" -> TrackHelper.sendGaEvent("登录", "密码登录", "登录成功")
            "wechat" -> TrackHelper.sendGaEvent("登录", "微信登录", "登录成功")
        }
        this.setResult(RESULT_OK)
        this.finish()
    }

    override fun onLoginFailed(type: String) {
        when (type) {
            "password" -> TrackHelper.sendGaEvent("登录", "密码登录", "登录失败")
            "wechat" -> TrackHelper.sendGaEvent("登录", "微信登录", "登录失败")
        }
    }

    override fun onTokenInvalid() {
        AppLogger.warn("Login", "reLogin.")
        presenter.reLogin(this)
    }

    // A null protocol URL means no page is opened.
    override fun startProtocolPage(protocol: String?) {
        protocol?.let {
            navigateToH5(it)
        }
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun onRequestError(error: String) = showErrorMessage(error)

    override fun showIllegalPasswordError() = showErrorMessage(getString(R.string.login_illegal_password))

    override fun showIllegalPhoneError() = showErrorMessage(getString(R.string.login_illegal_phone))

    // Back cannot cancel this dialog, but touching outside it or pressing its button dismisses it.
    override fun showErrorMessageDialog(error: ApiResponseError) {
        val dialog = CommonDialog.Builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .setIcon(R.mipmap.image_failure)
                .setTitle("设备超限")
                .setTitleColor(R.color.main_green)
                .setDesc(error.message)
                .setBtnText("确认")
                .setClickCallback { it.dismiss() }
                .build()

        dialog.show(supportFragmentManager, "deviceLimitDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 100 is the request code used when the verify-code screen is opened. When that screen
        // succeeds, this one passes RESULT_OK on to its own caller, as the password path does.
        if ((requestCode == 100) && (resultCode == RESULT_OK)) {
            this.setResult(RESULT_OK)
            this.finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key closes the screen directly; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun getPhone(): String {
        // Removes the formatting spaces, so "138 1234 5678" becomes "13812345678" before
        // validation or sending.
        return mobileInputView.text.toString().replace(" ", "").trim()
    }

    private fun getPassword(): String {
        return passwordInputView.text.toString()
    }

    // Password mode. Entering it clears any old password and disables the button before
    // re-checking, so the button only enables for input typed in this mode.
    inner class PasswordState : LoginState {

        override fun changeViewState() {
            switchLoginType.text = resources.getString(R.string.login_with_verify_code)
            passwordLayout.visibility = View.VISIBLE
            nextStepButton.isEnabled = false
            passwordInputView.text.clear()
            nextStepButton.text = resources.getString(R.string.login_btn_login)

            this.checkNextStepState()
        }

        override fun checkNextStepState() {
            // Enabled only when the presenter accepts the phone and password together.
            nextStepButton.isEnabled = presenter.isPasswordValid(getPhone(), getPassword())
        }

        override fun onClick() {
            TrackHelper.sendGaEvent("登录", "密码登录", "登录按钮")

            // Validated again at click time before the login request is sent.
            if (presenter.isPasswordValid(getPhone(), getPassword())) {
                presenter.loginWithPassword(getPhone(), getPassword())
            }
        }
    }

    // Verify-code mode hides the password field and needs only a valid phone. Its click hands the
    // phone to InputVerifyCodeActivity.
    inner class VerifyCodeState : LoginState {

        override fun changeViewState() {
            switchLoginType.text = resources.getString(R.string.login_with_password)
            passwordLayout.visibility = View.GONE
            nextStepButton.text = resources.getString(R.string.login_btn_next_step)

            this.checkNextStepState()
        }

        override fun checkNextStepState() {
            nextStepButton.isEnabled = presenter.isMobileValid(getPhone())
        }

        override fun onClick() {
            TrackHelper.sendGaEvent("登录", "验证码登录", "下一步")
            val verifyIntent = Intent(CommonHelper.context, InputVerifyCodeActivity::class.java)
            verifyIntent.putExtra("mobile", getPhone())
            // The result arrives in onActivityResult, which checks this same request code.
            startActivityForResult(verifyIntent, 100)
        }

    }

}
