/*
 * A debug-only button placed like LessonSkipButton, but the click action comes from the caller
 * through addOnClickEvent. attachToWindow waits one second on the main handler, stores the part id
 * and adds the button to the bottom-end corner of the current activity's content frame.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.ActivityTracker
import com.torletec.zhuozan.framework.base.InitContentProvider
import com.torletec.zhuozan.framework.base.helper.CommonHelper

class PartDebugButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle)
  : AppCompatButton(context, attrs, defStyleAttr) {

  init {
    if (InitContentProvider.isDebug()) {//debug环境下设置红色底白色字，只有debug环境才能点击有效
      setBackgroundColor(Color.RED)
      setTextColor(Color.WHITE)
    } else {
      setBackgroundColor(Color.TRANSPARENT)
      setTextColor(Color.TRANSPARENT)
      isEnabled = false
    }
    gravity = Gravity.CENTER
    text = "上报完成"
  }

  private var partId: String = ""

  fun addOnClickEvent(event: (view: View) -> Unit) {
    // setOnClickListener makes the view clickable, so the non-debug reset to false has to come
    // after it.
    setOnClickListener(event)
    if (!InitContentProvider.isDebug())isClickable = false
  }

  fun attachToWindow(partId: String) {
    CommonHelper.mainHandler.postDelayed({
      this.partId = partId
      // The current activity must be non-null when the delayed block runs, or the !! throws.
      val activity = ActivityTracker.currentActivity!!
      activity.window.findViewById<FrameLayout>(android.R.id.content).run {
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.END or Gravity.BOTTOM
        addView(this@PartDebugButton, lp)
      } }, 1000)
  }

}
