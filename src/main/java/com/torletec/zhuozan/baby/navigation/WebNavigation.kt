/*
 * Extension functions on Activity that open one of three web page screens by packing the page URL
 * and display options into intent extras. navigateToH5 passes the options the caller chooses.
 * navigateActionToH5 derives them from an Action's fields and type. navigateToH5FullScreen fixes
 * landscape with no head and waits for a result.
 */
package com.torletec.zhuozan.baby.navigation

import android.app.Activity
import android.content.Intent
import com.torletec.zhuozan.baby.web.WebBearerActivity
import com.torletec.zhuozan.baby.web.webpage.FullscreenActivity
import com.torletec.zhuozan.baby.web.webpage.WebActionActivity
import com.torletec.zhuozan.framework.base.provider.model.Action

fun Activity.navigateToH5(
        url: String,
        title: String? = null,
        moduleName: String? = null,
        hasNavBar: Boolean? = null,
        hideStatusBar: Boolean? = false
) {
    startActivity(Intent(this, WebBearerActivity::class.java).apply {
        putExtra("url", url)
        putExtra("head", title)
        putExtra("moduleName", moduleName)
        // A Boolean? argument resolves to the Serializable overload of putExtra, so a null
        // hasNavBar is stored as a null extra rather than a primitive flag.
        putExtra("head_visibility", hasNavBar)
        putExtra("web_view_hide_statusbar", hideStatusBar)
    })
}

fun Activity.navigateActionToH5(action: Action?) {
    // A null action still starts the screen; the url, api and moduleName extras are then null and
    // the head is empty.
    startActivity(Intent(this, WebActionActivity::class.java).apply {
        putExtra("url", action?.targetUrl)
        putExtra("head", action?.title.orEmpty())
        // Only "h5HoriDrop" turns on both landscape and menu_extra; both drop types show the head,
        // which holds the drop menu.
        putExtra("landscape", action?.type == "h5HoriDrop")
        putExtra("head_visibility", action?.type == "h5Drop" || action?.type == "h5HoriDrop")
        putExtra("web_drop_api", action?.api)
        putExtra("moduleName", action?.moduleName)
        putExtra("menu_extra", action?.type == "h5HoriDrop")
        // Passes the caller's requested orientation, for example landscape when called from a
        // landscape screen, so the target can read it.
        putExtra("current_oritention", requestedOrientation)
    })
}

fun Activity.navigateToH5FullScreen(url: String) {
    val intent = Intent(this, FullscreenActivity::class.java)
    intent.putExtra("landscape", true)
    intent.putExtra("head_visibility", false)
    intent.putExtra("head", "")
    intent.putExtra("url", url)
    // Uses request code 0; the outcome arrives in this activity's onActivityResult.
    startActivityForResult(intent, 0)
}
