/*
 * A frame view that inflates a coin layout and shows the integer content as text in coinTextView.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import kotlinx.android.synthetic.main.layout_home_coin.view.*

class CoinView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    init {

        LayoutInflater.from(context).inflate(R.layout.layout_home_coin, this, true)
    }

    var content: Int = 0
        set(value) {
            // If coinTextView is missing, the text is not updated, but the value is still stored
            // in the field.
            coinTextView?.text = value.toString()
            field = value
        }
}
