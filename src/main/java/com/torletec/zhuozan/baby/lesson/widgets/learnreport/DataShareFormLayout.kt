/*
 * Rebuilds a flexbox so that it holds one inflated DataShareFormItemView for each ContentInfo, in
 * list order.
 */
package com.torletec.zhuozan.baby.lesson.widgets.learnreport

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.ContentInfo
import com.google.android.flexbox.FlexboxLayout

class DataShareFormLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                          defStyleAttr: Int = 0)
    : FlexboxLayout(context, attrs, defStyleAttr) {

    fun setupData(data: List<ContentInfo>) {
        // Clearing first means repeated calls replace the items rather than append to them; an
        // empty list leaves the layout empty.
        removeAllViews()

        data.forEach {
            // Passing this with attachToRoot false gives the item layout params from this parent;
            // the cast requires the layout's root to be a DataShareFormItemView.
            val formItemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_form_datashare, this, false) as DataShareFormItemView
            formItemView.setFormData(it)
            addView(formItemView)
        }
    }
}
