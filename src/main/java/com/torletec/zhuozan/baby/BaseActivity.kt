package com.torletec.zhuozan.baby

import android.support.v7.app.AppCompatActivity
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

/**
 * The base of the app's screens.
 */
open class BaseActivity : AppCompatActivity() {

    fun getStatusBarHeight(): Int = StatusBarHelper.getStatusBarHeight(this)
}
