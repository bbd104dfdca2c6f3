/*
 * Builds a form row by inflating item_forms into itself, showing an icon, content text, a subtitle
 * and an optional right arrow. XML attributes configure the row once in init, and the three String
 * properties update their child views each time they are set. Child views come from a lazily
 * created id-to-view map, so repeated setter calls skip findViewById.
 */
package com.torletec.zhuozan.baby.mine.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.image.ImageLoader

class FormsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View?>? = null

    var formContent: String = ""
        set(content) {
            (findViewCached(R.id.contentTextView) as AppCompatTextView).text = content
            field = content
        }

    var titleImage: String = ""
        set(value) {
            // An empty URL skips loading, so the previous icon stays on screen while the field
            // still becomes empty.
            if (!TextUtils.isEmpty(value)) {
                ImageLoader.load(value, findViewCached(R.id.titleImageView) as AppCompatImageView)
            }

            field = value
        }

    var subtitle: String = ""
        set(value) {
            (findViewCached(R.id.subtitleTextView) as AppCompatTextView).text = value
            field = value
        }

    init {
        // Attributes are read by index within the FormsLayout styleable: 0 is the content's
        // maximum length (50 if absent), 1 the content text, 2 the icon and 3 whether to show the
        // arrow (true if absent).
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormsLayout)
        val drawable = typedArray.getDrawable(2)
        val formContent = typedArray.getString(1)
        val maxLengthInfo = typedArray.getInteger(0, 50)
        val shouldShowRightArrow = typedArray.getBoolean(3, true)
        typedArray.recycle()

        gravity = Gravity.CENTER_VERTICAL

        LayoutInflater.from(context).inflate(R.layout.item_forms, this)
        (findViewCached(R.id.titleImageView) as AppCompatImageView).setImageDrawable(drawable)
        (findViewCached(R.id.contentTextView) as AppCompatTextView).text = formContent
        (findViewCached(R.id.contentTextView) as AppCompatTextView).setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLengthInfo)))
        (findViewCached(R.id.arrowImageView) as AppCompatImageView).visibility = if (!shouldShowRightArrow) View.GONE else View.VISIBLE
    }

    /**
     * The XML attribute hides the arrow with GONE, but this uses INVISIBLE, so the arrow keeps its
     * space in the layout.
     */
    fun setArrowsVisibility(enable: Boolean) {
        (findViewCached(R.id.arrowImageView) as AppCompatImageView).visibility = if (enable) View.VISIBLE else View.INVISIBLE
    }

    private fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var view: View? = viewCache!![id]
        // A null lookup is cached as null and therefore retried on the next call, so a view that
        // is missing at first is still found later.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
