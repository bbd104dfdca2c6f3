package com.torletec.zhuozan.baby.lesson.widgets.iel.unit

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.lesson.model.IelUnit
import com.torletec.zhuozan.baby.lesson.widgets.iel.SceneResProvider
import com.torletec.zhuozan.baby.lesson.widgets.iel.pager.ItemClickEvents

/**
 * The reward box of an IEL unit page (IelUnit.boxStatus 0 locked, 1 ready, 2 opened); a tap
 * reports the box and its state.
 */
class IelBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    val currentImageView = AppCompatImageView(context)
    var state = BoxState.LOCKED
        private set
    var itemClickEvents: ItemClickEvents? = null
    private lateinit var resIdProvider: SceneResProvider

    init {
        addView(currentImageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { itemClickEvents?.onBoxViewClicked(this, state) }
    }

    fun setResProvider(resIdProvider: SceneResProvider) {
        this.resIdProvider = resIdProvider
    }

    fun setData(unit: IelUnit) {
        state = when (unit.boxStatus) {
            1 -> BoxState.UNLOCKED
            2 -> BoxState.COMPLETED
            else -> BoxState.LOCKED
        }
        currentImageView.setImageResource(resIdProvider.boxImage(state))
    }

    fun hideIcon() {
        currentImageView.visibility = View.INVISIBLE
    }

    fun showIcon() {
        currentImageView.visibility = View.VISIBLE
    }

    /**
     * Where the box picture is on the screen, or null before it is laid out.
     */
    fun getIconRectF(): RectF? {
        val rect = Rect()
        return if (currentImageView.getGlobalVisibleRect(rect)) RectF(rect) else null
    }
}
