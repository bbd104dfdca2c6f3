/*
 * Reads a GrowthDiary from its arguments and fills the card with the avatar, a title, the content,
 * the lesson count and a share button. The button opens LandscapeShareHelper for all platforms. A
 * share counts only when the callback reports success and the code is neither the dialog-dismissed
 * code nor the cancel code. In that case the share is reported for missions, the share listener
 * runs and the dialog closes. Any other result leaves the dialog open.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.LandscapeShareHelper
import com.torletec.zhuozan.baby.lesson.model.GrowthDiary
import com.torletec.zhuozan.baby.mission.ShareReportForMission
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.share.CommonShareHelper

/**
 * The growth diary after a lesson: shared, it counts for the share listener (share to unlock).
 */
class GrowthDiaryDialog : CardDialog() {

    private var shareListener: (() -> Unit)? = null

    fun setShareListener(listener: (() -> Unit)?) {
        shareListener = listener
    }

    override fun fillCard(card: LinearLayout) {
        // With no diary, or one of the wrong type, the card stays empty and only the close icon
        // remains.
        val diary = arguments?.getSerializable(KEY_DIARY) as? GrowthDiary ?: return
        val avatar = AppCompatImageView(card.context)
        card.addView(avatar, LinearLayout.LayoutParams(dp(56), dp(56)))
        // The avatar is cropped to a circle and shows the default head until it loads.
        ImageLoader.load(diary.avatarUrl, avatar, ImageOptions.Builder().circleCrop(true).placeholder(R.mipmap.default_head).build())
        card.addText(getString(R.string.growth_diary_title), 18f)
        card.addText(diary.content, 14f, R.color.dada_black_5)
        // The lesson count fills the placeholder in the growth_diary_lesson_count string.
        card.addText(getString(R.string.growth_diary_lesson_count, diary.lessonCount), 14f, R.color.main_green)
        card.addButton(getString(R.string.growth_diary_share)) {
            // Missing share fields are passed as empty strings.
            LandscapeShareHelper(activity!!).share(CommonShareHelper.ALL_PLATFORM, diary.shareTitle.orEmpty(),
                    diary.shareDescription.orEmpty(), diary.shareImageUrl.orEmpty(), diary.shareLinkUrl.orEmpty()) { success, code, platform, title ->
                if (success && code != CommonShareHelper.DIMISS_DIALOG && code != CommonShareHelper.CANCEL_CODE) {
                    // Reports the platform, the "成长日记" tag, the diary id and the title the helper
                    // returned.
                    ShareReportForMission.shareReport(platform, "成长日记", diary.diaryId, title)
                    shareListener?.invoke()
                    dismiss()
                }
            }
        }
    }

    companion object {
        private const val KEY_DIARY = "diary"

        fun newInstance(data: GrowthDiary) = GrowthDiaryDialog().apply {
            arguments = Bundle().apply { putSerializable(KEY_DIARY, data) }
        }
    }
}
