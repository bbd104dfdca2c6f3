/*
 * Draws a row of page dots plus a rounded bar that follows a ViewPager's scroll position.
 * setViewPager registers the view as the pager's page-change listener. The scroll callbacks store
 * the current page and its fractional offset, and each invalidate makes onDraw place the bar from
 * those values. Measuring sizes the view from the adapter's page count and the radius, and
 * selecting a page recolours the dots and bar from indicatorColors.
 */
package com.torletec.zhuozan.baby.guide.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import com.torletec.zhuozan.baby.R

class GuidePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {
    /**
     * Stays null until setViewPager succeeds; while it is null, onDraw draws nothing and
     * measureLong keeps the offered width.
     */
    private var viewPager: ViewPager? = null
    private var currentPage: Int = 0
    /**
     * Fraction of the way from currentPage towards the next page, as reported by onPageScrolled.
     */
    private var pageOffset: Float = 0.toFloat()
    private var scrollState: Int = 0
    private val paintFill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintPageFill = Paint(Paint.ANTI_ALIAS_FLAG)

    private var radius: Float = 0.toFloat()

    private var spacing: Float = 0.toFloat()

    private var fillColor: Int = 0

    init {
        //Load defaults from resources
        context.obtainStyledAttributes(attrs, R.styleable.CommonIndicator).apply {
            // Radius falls back to 6, and spacing falls back to three radii, so radius must be
            // read before spacing.
            radius = getDimension(5, 6f)
            spacing = getDimension(8, radius * 3)
            fillColor = getColor(2, Color.BLACK)
            recycle()
        }

        //Setup paint objects
        paintFill.apply {
            style = Paint.Style.FILL
            flags = Paint.ANTI_ALIAS_FLAG
            color = fillColor
        }
        paintStroke.apply {
            style = Paint.Style.STROKE
            flags = Paint.ANTI_ALIAS_FLAG
            color = Color.WHITE
        }
        paintPageFill.apply {
            style = Paint.Style.FILL
            flags = Paint.ANTI_ALIAS_FLAG
            color = fillColor
        }
    }

    fun setViewPager(viewPager: ViewPager) {
        if (this.viewPager == viewPager) {
            return
        }
        // This removes only this indicator's listener from the previous pager.
        this.viewPager?.removeOnPageChangeListener(this)

        // The previous pager is already detached when this throws, so the view is left on the old
        // pager without its listener.
        if (viewPager.adapter == null) {
            throw IllegalStateException("ViewPager does not have adapter instance.")
        }

        this.viewPager = viewPager
        this.viewPager?.addOnPageChangeListener(this)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec))
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     */
    private fun measureLong(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        var specSize = View.MeasureSpec.getSize(measureSpec)

        // EXACTLY keeps the parent's size; any other mode computes the width from the page count.
        if (specMode != View.MeasureSpec.EXACTLY) {
            if (viewPager != null) {
                //Calculate the width according the views count
                val count = viewPager?.adapter?.count ?: 0
                // With 3 pages, radius 6 and no padding this is 3*12 + 2*6 + 1 = 49 px; AT_MOST
                // caps it at the offered size, while UNSPECIFIED uses it as is.
                val indicatorWidth = (paddingLeft + paddingRight + count * 2 * radius + (count - 1) * radius + 1).toInt()
                specSize = if (specMode == View.MeasureSpec.AT_MOST) {
                    Math.min(indicatorWidth, specSize)
                } else {
                    indicatorWidth
                }
            }
        }
        return specSize
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     */
    private fun measureShort(measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        var specSize = View.MeasureSpec.getSize(measureSpec)

        if (specMode != View.MeasureSpec.EXACTLY) {
            //Measure the height
            val indicatorHeight = (2 * radius + paddingTop + paddingBottom + 1).toInt()
            specSize = if (specMode == View.MeasureSpec.AT_MOST) {
                Math.min(indicatorHeight, specSize)
            } else {
                indicatorHeight
            }
        }
        return specSize
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewPager == null) {
            return
        }
        val count = getCount()
        // A single page or an empty adapter shows no indicator.
        if (count <= 1) {
            return
        }

        // If the adapter has shrunk, this moves the pager to the last page and skips this frame;
        // the invalidate in setCurrentItem triggers the next draw.
        if (currentPage >= count) {
            setCurrentItem(count - 1)
            return
        }

        val heightOffset = (paddingTop.toFloat() + radius)
        val widthOffset = (paddingLeft.toFloat() + radius) + (width - paddingLeft - paddingRight) / 2f
        val totalWidth = spacing * count
        var newRadius = radius
        // x1 is the first dot's centre. With padding 0, width 100, radius 6, spacing 18 and 3
        // pages: widthOffset is 56, totalWidth is 54, and x1 = 56 - 24 = 32, so the dots sit at
        // 32, 50 and 68.
        var x1 = widthOffset - (totalWidth - newRadius) / 2
        // Shrinks the filled dot by half the stroke width so that the outline drawn at the full
        // radius surrounds it.
        if (paintStroke.strokeWidth > 0) {
            newRadius -= paintStroke.strokeWidth / 2.0f
        }

        //Draw stroked circles
        for (iLoop in 0 until count) {
            val dx = iLoop * spacing + x1
            // Only paint fill if not completely transparent
            if (paintFill.alpha > 0) {
                canvas.drawCircle(dx, heightOffset, newRadius, paintFill)
            }

            // Only paint stroke if a stroke width was non-zero
            if (newRadius != radius) {
                canvas.drawCircle(dx, heightOffset, radius, paintStroke)
            }
        }

        // Continuing the example, page 1 scrolled halfway moves the centre to 32 + 1.5*18 = 59.
        x1 += (currentPage + pageOffset) * spacing
        // The bar is four radii wide and two tall, so it covers its dot and reaches one radius
        // past each side.
        val rectF = RectF(x1 - 2 * radius, heightOffset - radius, x1 + 2 * radius, heightOffset + radius)
        canvas.drawRoundRect(rectF, 30f, 30f, paintPageFill)
    }

    private fun getCount(): Int {
        return viewPager?.adapter?.count ?: 0
    }

    private fun setCurrentItem(item: Int) {
        viewPager?.setCurrentItem(item)
        currentPage = item
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // While scrolling, position is the left-hand page, so adding positionOffset makes the bar
        // slide smoothly between dots.
        currentPage = position
        pageOffset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        // indicatorColors is indexed directly, so it must hold a colour resource for every
        // position that can be selected.
        setColorIndicator(position)
        invalidate()
    }

    private fun setColorIndicator(position: Int) {
        paintFill.color = ContextCompat.getColor(context, indicatorColors[position])
        paintPageFill.color = paintFill.color
    }

    /**
     * Holds colour resource ids, one per page, read on each page selection; until a page is
     * selected, the dots keep the styled fill colour.
     */
    var indicatorColors = emptyList<Int>()
}
