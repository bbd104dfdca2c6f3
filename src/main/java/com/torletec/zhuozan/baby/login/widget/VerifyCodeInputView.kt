/*
 * Builds a six-cell verification code entry. A numeric edit text with a hidden cursor takes the
 * typing. After every change, its text is copied one character per cell into six text views, and
 * each matching divider turns green when filled or gray when empty. The same watcher reports to an
 * optional listener, calling inputComplete once six or more characters are present and
 * invalidContent otherwise. reset clears the cells and the edit text together.
 */
package com.torletec.zhuozan.baby.login.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.R

//验证码控件
class VerifyCodeInputView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Filled in init in tv_0 to tv_5 order. Index i pairs with divider i and with character i of
     * the input, and updateTextViews reads both lists up to MAX - 1, so each list must hold six
     * entries.
     */
    private val textViews: ArrayList<AppCompatTextView> = ArrayList()
    private val dividers: ArrayList<View> = ArrayList()
    private val editText: AppCompatEditText
    /**
     * Null until setInputCompleteListener is called. Until then, text changes still update the
     * cells but notify no one.
     */
    private var inputCompleteListener: InputCompleteListener?=null


    init {
        View.inflate(context, R.layout.view_verify_code, this)
        textViews.add(findViewById<View>(R.id.tv_0) as AppCompatTextView)
        textViews.add(findViewById<View>(R.id.tv_1) as AppCompatTextView)
        textViews.add(findViewById<View>(R.id.tv_2) as AppCompatTextView)
        textViews.add(findViewById<View>(R.id.tv_3) as AppCompatTextView)
        textViews.add(findViewById<View>(R.id.tv_4) as AppCompatTextView)
        textViews.add(findViewById<View>(R.id.tv_5) as AppCompatTextView)
        editText = findViewById<View>(R.id.edit_text_view) as AppCompatEditText
        dividers.add(findViewById(R.id.divider0))
        dividers.add(findViewById(R.id.divider1))
        dividers.add(findViewById(R.id.divider2))
        dividers.add(findViewById(R.id.divider3))
        dividers.add(findViewById(R.id.divider4))
        dividers.add(findViewById(R.id.divider5))
        editText.setCursorVisible(false)
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        setEditTextListener()
    }

    fun setInputCompleteListener(inputCompleteListener: InputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener
    }

    fun reset(){
        for (textView in textViews) {
            textView.text = ""
        }
        // Clearing non-empty text fires afterTextChanged, which turns the dividers gray and sends
        // invalidContent to the listener.
        editText.text?.clear()
    }

    private fun setEditTextListener() {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val content: String = editText.text.toString()
                updateTextViews(content)
                // Length alone decides the callback: typing 1234 gives invalidContent, and
                // reaching 123456 gives inputComplete with the whole string, including any
                // characters past the sixth, which no cell shows.
                if (content.length >= MAX) {
                    inputCompleteListener?.inputComplete(content)
                } else {
                    inputCompleteListener?.invalidContent()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun updateTextViews(content: String) {
        // Visits every cell, not just the filled ones, so deleted characters are wiped. With
        // content 12, cells 0 and 1 show 1 and 2 with green dividers, and cells 2 to 5 are emptied
        // and grayed.
        for (i in 0..MAX - 1) {
            if (i < content.length) {
                textViews[i].text = content[i].toString()
                dividers[i].setBackgroundColor(context.resources.getColor(R.color.dada_green_3))
            } else {
                textViews[i].text = ""
                dividers[i].setBackgroundColor(context.resources.getColor(R.color.dada_gray_8))
            }
        }
    }


    interface InputCompleteListener {
        fun inputComplete(verifyCode: String)
        fun invalidContent()
    }

    companion object {
        private val MAX = 6
    }

}
