package com.torletec.zhuozan.baby.login.activity

import android.content.Intent
import android.os.Bundle
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.Screen
import kotlinx.android.synthetic.main.activity_welcome.*

/**
 * The splash screen the app starts on: the server's splash picture when it has one for this
 * screen size, then the main screen.
 */
class WelcomeActivity : BaseActivity(), WelcomeContract.View {

    private val presenter: WelcomeContract.Presenter = WelcomePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        presenter.getScreen()
    }

    override fun canShowScreen(screen: Screen?) {
        screen?.imageUrl?.takeIf { it.isNotBlank() }?.let { ImageLoader.load(this, it, splashImageView) }
    }

    override fun showNextPage() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun showErrorMessage(message: String) = ToastHelper.toast(message)

    override fun showErrorMessageDialog(error: ApiResponseError) = ToastHelper.toast(error.message)

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
