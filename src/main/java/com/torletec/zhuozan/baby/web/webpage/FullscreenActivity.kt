package com.torletec.zhuozan.baby.web.webpage

import android.os.Bundle
import android.view.WindowManager
import com.torletec.zhuozan.baby.web.WebBearerActivity

/**
 * An H5 page over the whole screen: landscape, no toolbar, no status bar (navigateToH5FullScreen).
 */
class FullscreenActivity : WebBearerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }
}
