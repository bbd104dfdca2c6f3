/*
 * A debug-only button that reports a lesson as finished. attachToWindow waits one second, stores
 * the lesson id and pins the button to the bottom-end corner of the current activity's content
 * frame. A tap reports only. A long press also saves the returned data through LessonRepository.
 * After a successful report, the current activity is finished. Outside debug builds the button is
 * transparent, disabled and not clickable.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.ActivityTracker
import com.torletec.zhuozan.baby.lesson.LessonRepository
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.framework.base.InitContentProvider
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LessonSkipButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle)
  : AppCompatButton(context, attrs, defStyleAttr) {

  init {
    if (InitContentProvider.isDebug()) {//debug环境下设置红色底白色字，只有debug环境才能点击有效
      setBackgroundColor(Color.RED)
      setTextColor(Color.WHITE)
    } else {
      setBackgroundColor(Color.TRANSPARENT)
      setTextColor(Color.TRANSPARENT)
      isEnabled = false
      isClickable = false
    }
    gravity = Gravity.CENTER
    text = "上报课程完成"
    setOnClickListener {
      reportComplete(false)
    }
    // Returning true consumes the long press, so the plain click listener does not fire a second
    // report.
    setOnLongClickListener {
      reportComplete(true)
      true
    }
  }

  /**
   * Empty until the delayed block in attachToWindow runs. That same block puts the button on
   * screen, so a button placed there already has its id.
   */
  private var userLessonId:String = ""

  private fun reportComplete(showCoin:Boolean){
    LessonApiService.finishLesson(userLessonId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          // A code of -10 goes to onTokenExpired and skips saving, the toast and finishing the
          // activity.
          if (it.code == -10) {
            RemoteAuthManager.onTokenExpired()
          } else {
            if(showCoin) LessonRepository.saveReport(userLessonId,it.data!!)
            ToastHelper.toast("TEST: report lesson Complete")
            ActivityTracker.currentActivity?.finish()
          }
        },object :NetworkErrorConsumer(){
          override fun handleFail(e: ApiRequestException?) {}
        })
  }

  fun attachToWindow(userLessonId:String) {
    CommonHelper.mainHandler.postDelayed({
      this.userLessonId = userLessonId
      // Needs a tracked current activity when the delay expires. Attaching the same button twice
      // would add a view that already has a parent.
      val activity = ActivityTracker.currentActivity!!
      activity.window.findViewById<FrameLayout>(android.R.id.content).run {
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.END or Gravity.BOTTOM
        addView(this@LessonSkipButton, lp)
      } }, 1000)
  }

}
