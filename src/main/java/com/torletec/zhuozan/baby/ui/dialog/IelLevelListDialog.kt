/*
 * Lists the IEL levels passed in as a parcelable list. Each level shows as a tappable green title
 * with a grey description below it. A tap opens that level's lesson map, closes the dialog and
 * finishes the host activity.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.IelLevel
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The IEL levels to choose from; picking one opens its unit map in place of this one.
 */
class IelLevelListDialog : CardDialog() {

    override fun fillCard(card: LinearLayout) {
        card.addText(getString(R.string.iel_level_list_title), 18f)
        arguments?.getParcelableArrayList<IelLevel>(KEY_LEVELS)?.forEach { level ->
            card.addText(level.title, 16f, R.color.main_green).setOnClickListener {
                // The host is captured before dismiss so the same activity can open the route and
                // then be finished, leaving the chosen level's map in place of the current one.
                val host = activity
                ARouter.getInstance().build("/page/home/IELLessonMap")
                        .withString("levelId", level.levelId.toString()).navigation(host)
                dismiss()
                host?.finish()
            }
            card.addText(level.description, 12f, R.color.dada_gray_12)
        }
    }

    companion object {
        private const val KEY_LEVELS = "levels"

        fun newInstance(levelList: List<IelLevel>) = IelLevelListDialog().apply {
            // Copied into an ArrayList because putParcelableArrayList only takes an ArrayList.
            arguments = Bundle().apply { putParcelableArrayList(KEY_LEVELS, ArrayList(levelList)) }
        }
    }
}
