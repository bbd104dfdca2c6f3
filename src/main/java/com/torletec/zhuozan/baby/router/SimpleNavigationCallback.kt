package com.torletec.zhuozan.baby.router

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback

/**
 * An ARouter NavigationCallback that does nothing: override only the events wanted.
 */
open class SimpleNavigationCallback : NavigationCallback {
    override fun onFound(postcard: Postcard?) = Unit

    override fun onLost(postcard: Postcard?) = Unit

    override fun onArrival(postcard: Postcard?) = Unit

    override fun onInterrupt(postcard: Postcard?) = Unit
}
