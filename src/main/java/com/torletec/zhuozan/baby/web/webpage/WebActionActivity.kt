package com.torletec.zhuozan.baby.web.webpage

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.ui.toolbarpopup.ToolbarPopup
import com.torletec.zhuozan.baby.ui.widgets.DadaToolbar
import com.torletec.zhuozan.baby.web.WebBearerActivity
import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * An Action's H5 page (h5Drop, h5HoriDrop) with its drop-down list: the title (h5Drop) or the
 * menu button (h5HoriDrop) opens the list of pages loaded from web_drop_api, and a picked entry
 * is shown here in place of the current page.
 */
class WebActionActivity : WebBearerActivity() {

    private val toolbarPopup = ToolbarPopup()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val landscape = intent.getBooleanExtra("landscape", false)
        toolbarPopup.setRequestUrl(intent.getStringExtra("web_drop_api"))
                .setMiddleTitleTextWithIcon(titleValue, R.mipmap.home_button_select_highlight)
                .setSystemUiVisibility(!landscape)
                .setItemCallback { showAction(it) }
                .setTitleCallback { showAction(it) }
        setDropTitle()
        toolbar.setMiddleTitleClickListener(object : DadaToolbar.MiddleTitleClickListener {
            override fun onClick() {
                onDropItemClick()
            }
        })
    }

    private fun setDropTitle() {
        toolbar.setMiddleTitleWithIcon(titleValue,
                ContextCompat.getDrawable(this, R.mipmap.home_button_select_highlight))
    }

    override fun onDropItemClick() {
        toolbarPopup.popup(this, intent.getStringExtra("moduleName"))
    }

    private fun showAction(action: Action?) {
        action ?: return
        titleValue = action.title.orEmpty()
        setDropTitle()
        url = action.targetUrl
        loadUrl(url)
        toolbarPopup.refreshData(action)
    }
}
