/*
 * Hosts a comment bar where a user types text or records audio and hands the result to an
 * OnClickEvent listener. A switch icon flips between text and audio modes through the current
 * PublishState, and inputMode records which mode is shown. A global layout listener infers the
 * soft keyboard from the visible window frame. While the keyboard is up, it adds a full-size
 * MaskView to the parent; tapping that mask resets the bar. Touches reach the children only when
 * an account token exists.
 */
package com.torletec.zhuozan.baby.community.widget.publish

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.ActivityTracker
import com.torletec.zhuozan.baby.lesson.widgets.MaskView
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import kotlinx.android.synthetic.main.publish_layout.view.*

class PublishLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val maskView: MaskView
    // Starts as Reply and goes back to Reply on each reset.
    private var publishState: PublishState = Reply()
    // 0 means the text input is shown and 1 means the audio record button is shown; only the two
    // toggle methods change it.
    private var inputMode = 0
    // Last keyboard height seen, so the layout listener reacts only when the height changes.
    private var preKeyboardHeight = 0

    var onClickEvent: OnClickEvent? = null

    var keyBoardVisibilityEvent: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.publish_layout, this, true)
        maskView = MaskView(context)
    }

    // Each call builds a new state object; any string other than "comment" or "reply" leaves the
    // current state unchanged.
    fun changePublishState(type: String) {
        when (type) {
            "comment" -> publishState = Comment()
            "reply" -> publishState = Reply()
        }
    }

    // Returning true whenever the token is empty keeps every touch from reaching the children, so
    // nothing can be typed, sent or recorded while logged out.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val isNotLogin = AccountManagerImpl.getToken().isEmpty()

        return isNotLogin
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        switchImageView.setOnClickListener {
            togglePublishState()
        }

        // Consuming the touch with true stops the record button from handling it until all three
        // permissions are granted; false lets the button's own handling run.
        audioRecordButton.setOnTouchListener { _, _ ->
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission()
                return@setOnTouchListener true
            }

            return@setOnTouchListener false
        }
        audioRecordButton.recordCompleteEvent = { length, path ->
            onClickEvent?.onAudio(length, path)
        }
        commentSendButton.setOnClickListener {
            // Text with only whitespace still enables the button, but the trim check means nothing
            // is sent for it.
            if (!TextUtils.isEmpty(commentEditView.text.toString().trim())) {
                // Collapse runs of four or more (blank) line breaks into three
                val text = commentEditView.text.toString().replace("((\\s*\n){4})+".toRegex(), "\n\n\n")
                onClickEvent?.onText(text)
            }
        }

        maskView.setOnClickListener {
            reset()
        }

        // Fires on every layout pass of the window, so the height comparison below keeps the mask
        // from being added or removed repeatedly.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            // For example, a 1920 px screen with a visible frame ending at 1200 gives a diff of
            // 720, which is treated as an open keyboard; negative values clamp to 0.
            var diff = DisplayUtils.getScreenHeight(context) - r.bottom
            diff = Math.max(diff, 0)
            if (preKeyboardHeight != diff) {
                // Assumes the parent is a ViewGroup, because the mask is attached as its sibling.
                val p = parent as ViewGroup
                if (diff == 0) {
                    p.removeView(maskView)
                } else {
                    if (maskView.parent == null) {
                        p.addView(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        // Lifts this bar above the newly added mask so the bar stays tappable.
                        bringToFront()
                    }
                }
                preKeyboardHeight = diff
                keyBoardVisibilityEvent?.invoke(diff != 0)
            }

        }
        commentEditView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                commentSendButton.isEnabled = s.toString().isNotEmpty()
            }

        })
    }

    private fun requestPermission() {
        val activity = ActivityTracker.currentActivity ?: return

        PermissionHelper(activity).requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe { }
    }

    private fun togglePublishState() {
        publishState.toggle()
    }

    fun showSoftInputFromWindow() {
        // Switches to text mode first if the bar is in audio mode. When called from a toggle, the
        // mode is already text, so this step is skipped.
        if (inputMode != 0) {
            toggleToTextState()
        }
        commentEditView.requestFocus()
        showKeyBoard()
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(commentEditView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun showKeyBoard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(commentEditView, InputMethodManager.SHOW_IMPLICIT)
    }

    // Leaves inputMode untouched, so a bar in audio mode stays in audio mode after reset.
    fun reset() {
        commentEditView.text?.clear()
        hideKeyboard()
        changePublishState("reply")
    }

    fun setEditTextHint(hint: String) {
        commentEditView.hint = hint
    }

    private fun toggleToAudioState() {
        commentEditView.visibility = View.GONE
        commentSendButton.visibility = View.GONE
        audioRecordButton.visibility = View.VISIBLE
        switchImageView.setImageResource(R.mipmap.talk_icon_keyboard)
        inputMode = 1
    }

    private fun toggleToTextState() {
        commentEditView.visibility = View.VISIBLE
        audioRecordButton.visibility = View.GONE
        commentSendButton.visibility = View.VISIBLE
        switchImageView.setImageResource(R.mipmap.post_icon_voice)
        inputMode = 0
    }

    fun enableSendReplyButton(enabled: Boolean) {
        commentSendButton.isEnabled = enabled
    }

    interface OnClickEvent {
        fun onAudio(duration: Int, filePath: String)
        fun onText(text: String)
    }

    // In Reply, switching to audio also hides the keyboard.
    inner class Reply : PublishState {
        override fun toggle() {
            if (inputMode == 0) {
                toggleToAudioState()
                hideKeyboard()
            } else {
                toggleToTextState()
                showSoftInputFromWindow()
            }
        }
    }

    // Unlike Reply, switching to audio here leaves the keyboard alone; switching back to text
    // behaves the same as in Reply.
    inner class Comment : PublishState {
        override fun toggle() {
            if (inputMode == 0)  {
                toggleToAudioState()
            } else {
                toggleToTextState()
                showSoftInputFromWindow()
            }
        }
    }

    companion object {
    }
}
