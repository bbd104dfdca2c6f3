/*
 * Image-picker tile that inflates its layout into itself and switches between a pickable state and
 * a full state. selectEnable and selectDisable each set the state field, enable or disable the
 * three inner text views together and swap the prompt text. onFinishInflate puts a tile declared
 * in XML into the pickable state.
 */
package com.torletec.zhuozan.baby.community.widget.publish

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R

class ImgPickerLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val PICK_STATE = 0
        const val PICK_FULL_STATE = 1
    }

    /**
     * Records which of the two companion states was applied last.
     */
    private var state: Int = PICK_STATE


    override fun onFinishInflate() {
        super.onFinishInflate()
        selectEnable()
    }

    /**
     * Runs during construction, before onFinishInflate, so the child ids looked up by the toggles
     * already exist.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.img_picker_layout, this, true)
    }

    fun selectEnable() {
        state = PICK_STATE
        findViewById<AppCompatTextView>(R.id.img_select_bg).isEnabled = true
        findViewById<AppCompatTextView>(R.id.img_select_status).isEnabled = true
        findViewById<AppCompatTextView>(R.id.img_select_text).isEnabled = true
        findViewById<AppCompatTextView>(R.id.img_select_text).text = context.resources.getText(R.string.posting_img_select)
    }

    fun selectDisable() {
        state = PICK_FULL_STATE
        findViewById<AppCompatTextView>(R.id.img_select_bg).isEnabled = false
        findViewById<AppCompatTextView>(R.id.img_select_status).isEnabled = false
        findViewById<AppCompatTextView>(R.id.img_select_text).isEnabled = false
        findViewById<AppCompatTextView>(R.id.img_select_text).text = context.resources.getText(R.string.posting_img_select_max)
    }


}
