/*
 * Supplies pages to a ViewPager, one LessonViewPagerItem for each entry counted by
 * LessonDataProvider, each built with the host activity and the shared itemClickEvents and filled
 * by setData(position). setPrimaryItem records the page the pager treats as current, and the query
 * and cleanup methods act only on that page. setActivity and itemClickEvents must both be assigned
 * before the pager first instantiates a page.
 */
package com.torletec.zhuozan.baby.lesson.widgets.ael.pager

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.activity.LessonListActivity
import com.torletec.zhuozan.baby.lesson.model.provider.LessonDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BoxView
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.ItemClickEvents
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.LessonView

class LessonViewPagerAdapter(val context: Context) : PagerAdapter() {
    private var currentView: LessonViewPagerItem? = null
    private var currentPosition: Int? = null
    lateinit var itemClickEvents: ItemClickEvents
    private lateinit var activity: LessonListActivity

    /**
     * Returning POSITION_NONE makes each notifyDataSetChanged drop and rebuild every page, so
     * pages pick up fresh provider data.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getCount(): Int = LessonDataProvider.getSize()

    fun currentUserUnitId(): String? {
        // Null until the pager has set a primary item, or whenever the provider is empty.
        if (LessonDataProvider.getSize() == 0 || currentPosition == null) {
            return null
        }
        return currentPosition?.let { LessonDataProvider.getCurrentUserUnitId(it) }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = LessonViewPagerItem(activity)
        item.itemClickEvents = this.itemClickEvents
        item.setData(position)
        container.addView(item)
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    fun setActivity(lessonViewActivity: LessonListActivity) {
        this.activity = lessonViewActivity
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The cast holds because instantiateItem only returns LessonViewPagerItem objects.
        currentView = `object` as LessonViewPagerItem
        currentPosition = position
    }

    fun clearClickViews() {
        this.currentView?.let {
            val childCount = it.childCount
            // Only direct children are checked; a LessonView nested deeper is not reset.
            for (i in 0 until childCount) {
                val childAt = it.getChildAt(i)
                if (childAt is LessonView) {
                    childAt.cleanPrevClickView()
                }
            }
        }
    }

    fun currentBoxView(): BoxView? {
        return this.currentView?.findViewById(R.id.box_view_id)
    }

}
