package com.torletec.zhuozan.baby.ui.widgets

import android.support.annotation.ColorRes

/**
 * One button of a PopupMenuWindow.
 */
data class MenuItem(val text: String, @ColorRes val textColorRes: Int)
