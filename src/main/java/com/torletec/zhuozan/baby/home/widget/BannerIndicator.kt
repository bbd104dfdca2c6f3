/*
 * Draws a centred row of dots, sized from the attached pager's page count, and listens for page
 * selection to recolour them. setViewPager swaps the listener and re-measures the view. getCount
 * uses HomeBannerAdapter.bannerCount when it is available, so looping pages map back to the real
 * banners.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import com.torletec.zhuozan.baby.R

/**
 * One dot per banner under a home banner; the dot of the banner on show is filled.
 */
class BannerIndicator @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    /**
     * Kept so the listener can be removed from it when another pager is attached.
     */
    private var viewPager: ViewPager? = null
    private var currentPage = 0
    private val radius = 3 * resources.displayMetrics.density
    private val spacing = 10 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val normalColor = ContextCompat.getColor(context, R.color.dada_gray_8)
    private val selectedColor = ContextCompat.getColor(context, R.color.main_green)

    fun setViewPager(viewPager: ViewPager) {
        // Detaching from the previous pager stops two pagers from driving the same dots.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(this)
        currentPage = viewPager.currentItem
        // Width depends on the dot count, so a new pager needs a new layout pass as well as a
        // redraw.
        requestLayout()
        invalidate()
    }

    /**
     * A looping banner pager has far more pages than banners: the banners are counted.
     */
    private fun getCount(): Int {
        val adapter = viewPager?.adapter
        // Falls back to the adapter's own count, then to 0 when there is no pager or adapter.
        return (adapter as? HomeBannerAdapter)?.bannerCount ?: adapter?.count ?: 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = getCount()
        // At density 1 with 3 banners, the width is padding plus 2 * 10 + 2 * 3 = 26px; a count of
        // zero leaves only the padding.
        val width = paddingLeft + paddingRight + (if (count > 0) (count - 1) * spacing + 2 * radius else 0f)
        val height = paddingTop + paddingBottom + 2 * radius
        setMeasuredDimension(View.resolveSize(Math.ceil(width.toDouble()).toInt(), widthMeasureSpec),
                View.resolveSize(Math.ceil(height.toDouble()).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = getCount()
        // One banner needs no indicator.
        if (count <= 1) {
            return
        }
        // Maps a looping page to its banner; for example, page 7 with 3 banners fills dot 1.
        val selected = currentPage % count
        // The dot centres are centred across the full view width, measured from the first centre
        // to the last.
        val startX = (width - (count - 1) * spacing) / 2
        val centerY = paddingTop + radius
        for (i in 0 until count) {
            paint.color = if (i == selected) selectedColor else normalColor
            canvas.drawCircle(startX + i * spacing, centerY, radius, paint)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }
}
