/*
 * Reads a LearningReportRespData from its arguments; with none, the card stays empty. Otherwise it
 * adds the avatar, the nickname, the title and one line for each content and achieve item. It then
 * adds one line per radar ability and a confirm button that only dismisses. The class is open and
 * KEY_REPORT is public so a subclass can reuse this layout through its own newInstance.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

/**
 * The learning report of a unit: the child, what was learned, what was achieved and the
 * abilities (of 100).
 */
open class LearningReportDialog : CardDialog() {

    override fun fillCard(card: LinearLayout) {
        val report = arguments?.getSerializable(KEY_REPORT) as? LearningReportRespData ?: return
        val avatar = AppCompatImageView(card.context)
        card.addView(avatar, LinearLayout.LayoutParams(dp(56), dp(56)))
        // The avatar is cropped to a circle and shows the default head until it loads.
        ImageLoader.load(report.avatarUrl, avatar, ImageOptions.Builder().circleCrop(true).placeholder(R.mipmap.default_head).build())
        card.addText(report.nickName, 14f)
        card.addText(report.title, 18f)
        (report.content.orEmpty() + report.achieve.orEmpty()).forEach {
            card.addText("${it.title.orEmpty()} ${it.number}${it.unit.orEmpty()}", 14f, R.color.dada_black_5)
        }
        // For example, tag "Listening" with value 80 shows "Listening 80/100".
        report.radar?.forEach { card.addText("${it.tag} ${it.value}/100", 13f, R.color.main_green) }
        card.addButton(getString(R.string.confirm)) { dismiss() }
    }

    companion object {
        const val KEY_REPORT = "report"

        fun newInstance(data: LearningReportRespData) = LearningReportDialog().apply {
            arguments = Bundle().apply { putSerializable(KEY_REPORT, data) }
        }
    }
}
