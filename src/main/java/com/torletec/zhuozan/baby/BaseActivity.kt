package com.torletec.zhuozan.baby

import android.support.v7.app.AppCompatActivity
import android.view.View
import com.torletec.zhuozan.baby.ui.widgets.DadaToolbar
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

/**
 * The base of the app's screens.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * The layout's DadaToolbar (id dadaToolbar); the first use makes it the action bar, so its
     * menu holds the screen's options.
     */
    val toolbar: DadaToolbar by lazy {
        findViewById<DadaToolbar>(R.id.dadaToolbar).also {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    fun getStatusBarHeight(): Int = StatusBarHelper.getStatusBarHeight(this)

    /**
     * The lesson screens call this before super.onCreate: they fill the screen, without status bar.
     */
    open fun onPreCreate() = StatusBarHelper.hideStatusBar(this)

    /**
     * Hides the navigation bar again when the system brings it back, so the screen stays immersive.
     */
    fun handleSystemUiVisibilityChange() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
