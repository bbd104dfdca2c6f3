/*
 * Extends ShareBaseView with two helpers that fill the content form layout and the achievement
 * form layout, each found by id.
 */
package com.torletec.zhuozan.baby.lesson.widgets.learnreport

import android.content.Context
import android.util.AttributeSet

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.ContentInfo

class DataShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ShareBaseView(context, attrs, defStyleAttr) {

    private fun setLearnContentForm(list: List<ContentInfo>?) {
        // A null list leaves the form as it is, and a missing layout is skipped by the safe call.
        if (null != list) {
            val contentFormLayout = findViewById<DataShareFormLayout>(R.id.contentFormLayout)
            contentFormLayout?.setupData(list)
        }
    }

    private fun setAchieveForm(list: List<ContentInfo>?) {
        if (null != list) {
            val achieveFormLayout = findViewById<DataShareFormLayout>(R.id.achieveFormLayout)
            achieveFormLayout?.setupData(list)
        }
    }
}
