/*
 * Collects popup settings into a ToolbarPopupView builder through chained setters, then builds and
 * shows the view on demand. Before each build it sends a tracking event.
 */
package com.torletec.zhuozan.baby.ui.toolbarpopup

import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.provider.model.Action

class ToolbarPopup {
  private val builder = ToolbarPopupView.ToolbarPopupBuilder()
  private var toolbarPopupView: ToolbarPopupView? = null

  /**
   * Each call builds a new view from the current builder state. The activity must be a
   * FragmentActivity, and a null tag falls back to "ToolbarPopup".
   */
  fun popup(activity: Activity?, tag: String?) {
    sendGaEvent(tag ?: "ToolbarPopup", builder.middleText)
    toolbarPopupView = builder.create()
    with(toolbarPopupView) {
      this?.show((activity as FragmentActivity).supportFragmentManager, tag?: "ToolbarPopup")
    }
  }

  private fun sendGaEvent(category: String, label: String) {
    TrackHelper.sendGaEvent(category, "下拉列表", label)
  }

  fun setToolbarPopupStyle(popupStyle: String?): ToolbarPopup {
    builder.layoutMode = popupStyle ?: "grid"
    return this
  }

  fun setMiddleTitleTextWithIcon(text: String?, icon: Int): ToolbarPopup = with(builder) {
    middleText = text ?: ""
    backIcon = icon
    this@ToolbarPopup
  }

  fun setRequestUrl(url: String?): ToolbarPopup {
    builder.type = url ?: ""
    return this
  }

  fun setItemCallback(itemCallback: (Action?) -> Unit): ToolbarPopup {
    builder.itemCallback = itemCallback
    return this
  }

  fun setTitleCallback(titleCallback: (Action?) -> Unit): ToolbarPopup {
    builder.titleCallback = titleCallback
    return this
  }

  /**
   * Updates the builder, then refreshes only the last view built; before popup is called it does
   * nothing visible.
   */
  fun refreshData(action: Action?) {
    builder.type = action?.api ?: ""
    builder.middleText = action?.title ?: ""
    toolbarPopupView?.refreshData()
  }

  fun setSystemUiVisibility(visibility: Boolean): ToolbarPopup {
    builder.systemUiVisibility = visibility
    return this
  }

}
