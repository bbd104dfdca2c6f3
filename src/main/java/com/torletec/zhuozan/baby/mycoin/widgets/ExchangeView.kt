/*
 * Shows a coin count in large yellow text with a fixed description centred beneath it, 2dp apart.
 * Both text views are built in code with generated ids, so a ConstraintSet cloned after they are
 * added can centre them and place the description below the count. The count starts as "0" and
 * changes only through setCount.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class ExchangeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :ConstraintLayout(context, attrs, defStyleAttr){

    private val countTextView = AppCompatTextView(context).apply {
        id = View.generateViewId()
        setTextColor(ContextCompat.getColor(context,R.color.dada_yellow_3))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,22f)
        text = "0"
    }

    private val descTextView = AppCompatTextView(context).apply {
        id = View.generateViewId()
        setTextColor(ContextCompat.getColor(context,R.color.dada_yellow_4))
        text = context.getString(R.string.exchang_desc)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f)
    }

    init {
        addView(countTextView)
        addView(descTextView)

        ConstraintSet().apply {
            clone(this@ExchangeView)

            centerHorizontally(countTextView.id,ConstraintSet.PARENT_ID)
            centerHorizontally(descTextView.id,ConstraintSet.PARENT_ID)
            // Only the description is given a vertical constraint; the count has none, so
            // ConstraintLayout places it at the top.
            connect(descTextView.id,ConstraintSet.TOP,countTextView.id,ConstraintSet.BOTTOM, DisplayUtils.dpToPx(context,2f))
        }.applyTo(this)

    }

    fun setCount(count : Int?){
        // A null count keeps the previous text: setCount(null) after setCount(5) still shows 5.
        count?.let {
            countTextView.text = it.toString()
        }
    }
}
