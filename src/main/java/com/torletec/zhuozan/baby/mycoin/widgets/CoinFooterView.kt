/*
 * Provides the footer row for the coin record list: it inflates its own layout into this
 * ConstraintLayout. When BaseAdapter calls changeStateFinish, the footer hides its progress bar
 * and shows a fixed end-of-records message.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import com.torletec.zhuozan.baby.R

class CoinFooterView :ConstraintLayout, FooterView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(
                R.layout.item_coin_footer, this)
    }

    override fun changeStateFinish() {
        // Both lookups tolerate null, so a layout missing either id just skips that view.
        val progressBar =  findViewById<ProgressBar>(R.id.footProgressbar)
        progressBar?.visibility = View.GONE
        val footText = findViewById<AppCompatTextView>(R.id.loadTextView)
        footText?.text = "已查看所有记录"

    }

}
