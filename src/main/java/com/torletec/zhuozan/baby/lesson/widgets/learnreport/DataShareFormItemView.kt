/*
 * Shows one entry of a data-sharing form as three text views (a title, a number and a unit), all
 * read from a single ContentInfo.
 */
package com.torletec.zhuozan.baby.lesson.widgets.learnreport

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.ContentInfo

class DataShareFormItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                            defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The three text views stay null until onFinishInflate finds them among the children inflated
     * from XML.
     */
    private var titleTextView: AppCompatTextView? = null
    private var numberTextView: AppCompatTextView? = null
    private var unitTextView: AppCompatTextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleTextView = findViewById(R.id.titleTextView)
        numberTextView = findViewById(R.id.numberTextView)
        unitTextView = findViewById(R.id.unitTextView)
    }

    /**
     * Safe calls make this do nothing for any view that has not been found yet; the number is
     * shown through toString.
     */
    fun setFormData(content: ContentInfo) {
        titleTextView?.text = content.title
        numberTextView?.text = content.number.toString()
        unitTextView?.text = content.unit
    }
}
