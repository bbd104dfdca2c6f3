/*
 * Acts as the settings hub. Its rows start the password change at phone validation, bind WeChat or
 * open About, and the logout button goes through the presenter. Binding asks WxLoginHelper for a
 * login code and hands that code to the presenter. refreshData redraws the binding row from the
 * stored account info. It is part of the view contract, so it can run again after a bind. The
 * presenter also drives the loading dialog and reports the logout results.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.baby.wxapi.WxLoginHelper
import com.torletec.zhuozan.baby.wxapi.WxLoginListener
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_my_setting.*

/**
 * 设置：修改密码、绑定微信、关于我们、退出登录
 */
@Route(path = "/page/mine/settings")
class MySettingActivity : BaseActivity(), MySettingContract.View {

    private val presenter: MySettingContract.Presenter = MySettingPresenter(this)

    // Created on first use by setLoadingIndicator.
    private val loadProgressDialog: LoadDialogFragment by lazy { DialogHelper.loadProgressDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_setting)
        TrackHelper.sendGaScreenView("设置")
        StatusBarHelper.setTranslucent(this, true)
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        headerCenterTxt.setText(R.string.my_settings)
        goBackLayout.setOnClickListener { finish() }

        // The password change starts at the phone validation screen, not at the new-password form.
        changePasswordView.setOnClickListener {
            startActivity(Intent(this, ValidatePhoneActivity::class.java))
        }
        bindWeChatView.setOnClickListener {
            // Already bound: nothing to do.
            if (!AccountManagerImpl.getAccountUserInfo()?.wx.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Only the code from a successful WeChat login goes on to the presenter; an error
            // string is shown as a toast.
            WxLoginHelper.requestLoginCode(object : WxLoginListener {
                override fun onSuccess(code: String) {
                    presenter.bindWeChat(code)
                }

                override fun onError(error: String) {
                    ToastHelper.toast(error)
                }
            })
        }
        aboutView.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        logoutButton.setOnClickListener { presenter.logout() }
        refreshData()
    }

    override fun refreshData() {
        // No user info and an empty wx value both count as unbound.
        val unbound = AccountManagerImpl.getAccountUserInfo()?.wx.isNullOrEmpty()
        bindWeChatView.subtitle = getString(if (unbound) R.string.my_setting_unbound else R.string.my_setting_bound)
        // The arrow shows only while there is something to bind, which matches the click handler
        // doing nothing once the account is bound.
        bindWeChatView.setArrowsVisibility(unbound)
    }

    override fun logoutSucc(message: String) {
        // The presenter's message is not shown; a fixed text is used instead.
        ToastHelper.toast(R.string.my_setting_logout_ok)
        finish()
    }

    override fun logoutFail(t: Throwable?) {
        // Every logout failure shows the same network error, whatever the throwable.
        ToastHelper.toast(R.string.network_error)
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            loadProgressDialog.show(supportFragmentManager)
        } else {
            loadProgressDialog.dismiss()
        }
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
