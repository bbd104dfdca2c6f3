/*
 * Animates a number or percentage counting up from zero to a target with a ValueAnimator, while
 * onMeasure pins the width to a reference string's width so the view does not resize as digits
 * change. setContent and setPercentContent store the reference string, then either set the text
 * directly or start the animation. Detaching the view cancels any running animation.
 */
package com.torletec.zhuozan.baby.business.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import java.math.BigDecimal

class NumberRunningTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    // 起始值
    private var minNum = 0
    // 动画时长
    var duration: Long = 1500
    // 算子动画
    private var valueAnimator: ValueAnimator? = null
    // 参照字符串
    private var referStr: String = ""

    /**
     * 做动画
     * @param realNum 目标值
     * @param referStr 参照字符串，用于设置当前view的宽度
     */
    fun setContent(realNum: Int, referStr: String) {
        this.referStr = referStr
        // Targets of zero or below skip the animation and are shown as they are.
        if (realNum <= minNum) {
            text = realNum.toString()
        } else {
            startTextAnimation(realNum)
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //以参照字符串的宽度作为测量宽度，保证宽度保持一致
        val bounds = Rect()
        paint.getTextBounds(referStr, 0, referStr.length, bounds)
        val width = bounds.width()
        // Width is the reference text width plus 4px, so an empty referStr gives 4. Height is
        // taken from the spec size.
        setMeasuredDimension(width + 4, View.MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //最大宽度在当前宽度上多留3dp
        maxWidth = w + dip2px(3f)
    }

    fun setPercentContent(realNum: Float, referStr: String = "88.8%") {
        this.referStr = referStr
        if (realNum <= minNum) {
            // For example, 0f is shown as "0.0%".
            text = "$realNum%"
        } else {
            startPercentTextAnimation(realNum)
        }
    }

    private fun startTextAnimation(realNum: Int) {
        // A call made while an animation is running is dropped, even though referStr has already
        // been replaced.
        if (valueAnimator != null && valueAnimator!!.isRunning) {
            return
        }
        valueAnimator = ValueAnimator.ofInt(minNum, realNum)
        valueAnimator?.duration = duration
        valueAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            text = "$value"
        }
        valueAnimator?.start()
    }

    //显示时保留一位小数
    private fun startPercentTextAnimation(realNum: Float) {
        if (valueAnimator != null && valueAnimator!!.isRunning) {
            return
        }
        valueAnimator = ValueAnimator.ofFloat(minNum.toFloat(), realNum)
        valueAnimator?.duration = duration
        valueAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // Rounds half-up to one decimal, for example 42.56 becomes "42.6%".
            val bigDecimal = BigDecimal(value.toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP)

            text = "${bigDecimal.toPlainString()}%"
        }
        valueAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops text updates on a view that is no longer attached.
        valueAnimator?.cancel()
    }

    fun dip2px(dipValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel, so 3dp at density 1.5 gives 5.
        return (dipValue * scale + 0.5f).toInt()
    }
}
