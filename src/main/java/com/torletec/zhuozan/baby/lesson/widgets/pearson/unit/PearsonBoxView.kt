package com.torletec.zhuozan.baby.lesson.widgets.pearson.unit

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.PearsonUnit
import com.torletec.zhuozan.baby.lesson.widgets.pearson.pager.ItemClickEvents

/**
 * The reward box of a Pearson unit page (PearsonUnit.boxStatus 0 locked, 1 ready, 2 opened); a
 * tap reports the box and its state.
 */
class PearsonBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    val currentImageView = AppCompatImageView(context)
    var state = BoxState.LOCKED
        private set
    var itemClickEvents: ItemClickEvents? = null

    init {
        addView(currentImageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { itemClickEvents?.onBoxViewClicked(this, state) }
    }

    fun setData(unit: PearsonUnit) {
        state = when (unit.boxStatus) {
            1 -> BoxState.UNLOCKED
            2 -> BoxState.COMPLETED
            else -> BoxState.LOCKED
        }
        currentImageView.setImageResource(when (state) {
            BoxState.LOCKED -> R.mipmap.ael_box_locked
            BoxState.UNLOCKED -> R.mipmap.ael_box_unlocked
            BoxState.COMPLETED -> R.mipmap.ael_box_completed
        })
    }

    /**
     * Where the box picture is on the screen, or null before it is laid out.
     */
    fun getIconRectF(): RectF? {
        val rect = Rect()
        return if (currentImageView.getGlobalVisibleRect(rect)) RectF(rect) else null
    }
}
