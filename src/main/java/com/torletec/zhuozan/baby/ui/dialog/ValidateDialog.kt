/*
 * Shows a small arithmetic check dialog and reports a correct answer by completing a
 * ReplaySubject. showDialog creates a fresh subject each time and either completes it at once or
 * shows the dialog. onCreate sizes and places the window, and onStart draws a new question and
 * clears the answer on every show. A text watcher enables the submit button, and the click handler
 * compares the answer with the sum.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Gravity
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import io.reactivex.subjects.ReplaySubject
import java.util.Random

class ValidateDialog(internal var context: Context,
                     themeResId: Int) : Dialog(context, themeResId) {
  /**
   * Only onComplete is ever called on it, so completion is the sole success signal. A wrong answer
   * dismisses without completing it.
   */
  var subject: ReplaySubject<Boolean>? = null

  /**
   * Kept in step with the answer field by the text watcher; while false, submit clicks do nothing.
   */
  private var submitValid = false

  /**
   * Reads the platform's status bar dimension by name and returns 0 if that resource is not found.
   */
  private fun getStatusBarHeight(): Int {

    val res =  context.resources
    val resId = res.getIdentifier("status_bar_height", "dimen", "android")
    return if (resId > 0) {
      res.getDimensionPixelSize(resId)
    } else 0
  }

  private var num1 = 1
  private var num2 = 1

  private fun generateRandomAndSetView() {
    val random = Random()
    // nextInt(9) yields 0 to 8, so each operand is 1 to 9 and the sum is 2 to 18.
    num1 = random.nextInt(9) + 1
    num2 = random.nextInt(9) + 1

    (findViewById(R.id.validate_question) as AppCompatTextView)
        .text = "$num1${context.getString(R.string.validate_plus)}$num2${context.getString(R.string.validate_equal)}"
  }

  /**
   * When shouldShow is false the subject completes at once, so callers carry on as if the check
   * passed. Because it replays, a subscriber added after completion still sees it.
   */
  fun showDialog(shouldShow: Boolean): ReplaySubject<Boolean>? {
    subject = ReplaySubject.create()

    if (!shouldShow) {
      subject?.onComplete()
    } else {
      show()
    }

    return subject
  }

  private fun initView() {
    val validateTextWatcher = object : TextWatcher {
      override fun afterTextChanged(str: Editable) {}

      override fun beforeTextChanged(str: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(str: CharSequence, start: Int, before: Int, count: Int) {
        val validate = (findViewById(R.id.validate_answer) as AppCompatEditText).text.toString()

        // 输入了答案时激活提交按钮
        if (!validate.isEmpty()) {
          submitValid = true

          (findViewById(R.id.validate_submit) as AppCompatButton).setBackgroundResource(R.mipmap.bg_button_login)
          (findViewById(R.id.validate_submit) as AppCompatButton)
              .setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
          submitValid = false

          (findViewById(R.id.validate_submit) as AppCompatButton).setBackgroundResource(R.mipmap.land_button_disabled)
          (findViewById(R.id.validate_submit) as AppCompatButton)
              .setTextColor(ContextCompat.getColor(context, R.color.dada_gray_12))
        }
      }
    }

    (findViewById(R.id.validate_answer) as AppCompatEditText).addTextChangedListener(validateTextWatcher)

    (findViewById(R.id.validate_submit) as AppCompatButton).setOnClickListener {
      if (submitValid) {
        val validate = (findViewById(R.id.validate_answer) as AppCompatEditText).text.toString()
        // Compared as exact text with the sum, so spaces or leading zeros count as wrong.
        if (validate == "${num1+num2}") {
          dismiss()
          subject?.onComplete()
        } else {
          TrackHelper.sendGaEvent("儿童锁", "解锁失败", "解锁失败")
          ToastHelper.toast(R.string.validate_error)
          // The subject is left incomplete; the next show gets a new question from onStart.
          dismiss()
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.setContentView(R.layout.dialog_validate)

    val dm = DisplayMetrics()
    // The context must be an Activity here, or the cast throws.
    dm.run {
      (context as Activity).windowManager?.defaultDisplay?.getMetrics(this)
    }
    window.attributes.run {
      // Gives a width of 10/12 of the screen with a 1/12 left offset, so the margins are equal;
      // for example, 1080 px gives width 900 at x 90.
      width = dm.widthPixels * 10 / 12
      x = dm.widthPixels * 1 / 12
      y = 0
    }
    (findViewById(R.id.validate_root) as RelativeLayout).setPadding(
        0,
        dm.heightPixels * 400 / 2560 - getStatusBarHeight(),
        0,
        0
    )
    // Top-left gravity makes the x and y values act as offsets from that corner.
    window.setGravity(Gravity.TOP or Gravity.LEFT)

    initView()
  }

  override fun onStart() {
    generateRandomAndSetView()
    (findViewById(R.id.validate_answer) as AppCompatEditText).setText("")
  }
}
