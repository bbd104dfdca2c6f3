package com.torletec.zhuozan.baby.lesson.widgets.iel.pager

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelBoxView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView

/**
 * One page per unit of IelUnitDataProvider. itemClickEvents must be set before the pager builds
 * pages.
 */
class IelViewPagerAdapter(var activity: Activity) : PagerAdapter() {
    private var currentView: IelViewPagerItem? = null
    private var currentPosition: Int? = null
    lateinit var itemClickEvents: ItemClickEvents

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page from the new data.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun getCount(): Int = IelUnitDataProvider.getSize()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = IelViewPagerItem(activity)
        item.itemClickEvents = itemClickEvents
        item.setData(position)
        container.addView(item)
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        currentView = `object` as IelViewPagerItem
        currentPosition = position
    }

    /**
     * The unit of the page on screen, "" before a page is shown.
     */
    fun currentUserUnitId(): String =
            currentPosition?.takeIf { it < IelUnitDataProvider.getSize() }?.let { IelUnitDataProvider.getCurrentUserUnitId(it) } ?: ""

    /**
     * Lets the lesson tiles of the page on screen take a tap again.
     */
    fun clearClickViews() {
        currentView?.let {
            for (i in 0 until it.childCount) {
                (it.getChildAt(i) as? IelLessonView)?.cleanPrevClickView()
            }
        }
    }

    fun currentBoxView(): IelBoxView? = currentView?.findViewById(R.id.box_view_id)
}
