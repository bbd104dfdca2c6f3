/*
 * A semi-transparent button that copies its text to the clipboard on long press and can be dragged
 * inside its parent. A touch-down records the touch point in view coordinates. A move beyond the
 * touch slop shifts the view by the distance from that point. Because those coordinates travel
 * with the view, the recorded point stays under the finger.
 */
package com.torletec.zhuozan.baby.push

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.ToastHelper

class PushTestFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyleAttr) {
  var viewX = 0f
  var viewY = 0f
  var scaleTouchSlop = 0

  init {
    setOnLongClickListener {
      (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText("Label", text.toString()))
      ToastHelper.toast(R.string.service_copy_succeed)
      // Returning true marks the long press as handled.
      true
    }
    setBackgroundColor(Color.parseColor("#80000000"))
    setTextColor(Color.WHITE)
    gravity = Gravity.CENTER
    val configuration = ViewConfiguration.get(context)
    // The scaled slop is in pixels for this display, the same unit as the event coordinates.
    scaleTouchSlop = configuration.scaledTouchSlop
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // A disabled view gets the default handling only, with no dragging.
    if (!isEnabled) {
      return super.onTouchEvent(event)
    }
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        viewX = event.x
        viewY = event.y
      }
      MotionEvent.ACTION_MOVE -> {
        // The check compares against the down point. Example: with a slop of 8 and a move to x +
        // 20, the view shifts 20 pixels.
        if (Math.abs(event.x - viewX) > scaleTouchSlop || Math.abs(event.y - viewY) > scaleTouchSlop) {
          offsetLeftAndRight((event.x - viewX).toInt())
          offsetTopAndBottom((event.y - viewY).toInt())
          // A drag move skips the base button's handler for that event.
          return true
        }
      }
    }
    return super.onTouchEvent(event)
  }
}
