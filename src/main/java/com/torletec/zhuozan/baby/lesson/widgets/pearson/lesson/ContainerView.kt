/*
 * Builds one titled lesson row by adding a PartItemView for each part, in list order, to
 * lessonViewContainer. Neighbouring parts are separated by three-dot DividerViews whose lock
 * styling follows the next part's status. After the last part comes either a two-dot divider or a
 * blank spacer. Each part view takes onClickEvents at the moment setData runs, so the listener
 * must be assigned before setData. partViewMap records every part view by partId so callers can
 * reach it through getPartViewMap.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.model.PearsonLessonContent

class ContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    var onClickEvents: OnClickEvents? = null

    /**
     * Keyed by partId; if two parts share an id, only the later view stays in the map, though both
     * views are still added to the layout.
     */
    private val partViewMap = hashMapOf<String, View>()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pearson_container, this, true)
    }

    /**
     * Appends to the container without clearing it, so a second call on the same view adds a
     * second set of parts and dividers.
     */
    fun setData(info: PearsonLessonContent, shouldAddDivider: Boolean,lock:Boolean) {
        findViewById<AppCompatTextView>(R.id.titleTextView).text = info.title
        info.parts.forEachIndexed { index, part ->
            PartItemView(context).apply {
                partViewMap[part.partId] = this
                // Copies the current reference; assigning the container's listener afterwards does
                // not reach parts that were already built.
                onClickEvents = this@ContainerView.onClickEvents
                setData(part)
                this@ContainerView.findViewById<LinearLayout>(R.id.lessonViewContainer).addView(this)
                // Example: with three parts, dividers follow indices 0 and 1 only, each locked
                // when the following part's status is 0.
                if(index < info.parts.size - 1){
                    // status 0 means the next part is locked
                    addDivider(true, 3, info.parts[index + 1].status == 0)
                }
            }
        }
        // The trailing separator uses two dots; lock only changes their drawable and has no effect
        // when a spacer is drawn instead.
        addDivider(shouldAddDivider, 2,lock)

    }

    /**
     * toMap returns a new read-only copy, so a later setData does not change a map that was
     * already handed out.
     */
    fun getPartViewMap() = partViewMap.toMap()

    private fun addDivider(addDivider: Boolean, count: Int,lock:Boolean) {
        if (addDivider) {
            val dv = DividerView(context)
            dv.setData(count,lock)
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            findViewById<LinearLayout>(R.id.lessonViewContainer).addView(dv, layoutParams)
        } else {
            val emptyView = View(context)
            val width = DisplayUtils.dpToPx(context, 5F)
            val height = DisplayUtils.dpToPx(context, 5F)
            val params = LayoutParams(width, height)
            params.marginStart = DisplayUtils.dpToPx(context, 10F)
            params.marginEnd = DisplayUtils.dpToPx(context, 10F)
           findViewById<LinearLayout>(R.id.lessonViewContainer).addView(emptyView, params)
        }
    }
}
