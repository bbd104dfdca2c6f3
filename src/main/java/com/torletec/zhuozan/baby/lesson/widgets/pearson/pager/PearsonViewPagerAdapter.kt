/*
 * Builds one PearsonViewPagerItem per unit in UnitDataProvider and gives each page the activity
 * and click listener. Both lateinit fields must be set before the pager creates its first page,
 * because instantiateItem reads them. setPrimaryItem records the page in front and its position.
 * currentUserUnitId, clearClickViews and currentBoxView read that record, and they return null or
 * do nothing until a primary item is set.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.pager

import android.app.Activity
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.provider.UnitDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonBoxView
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonLessonView

class PearsonViewPagerAdapter(val context: Context) : PagerAdapter() {
    private lateinit var activity: Activity
    private var currentPosition: Int? = null
    private var currentView: PearsonViewPagerItem? = null
    lateinit var itemClickEvents: ItemClickEvents

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page view is also the key object that instantiateItem returns, so equality between
        // view and key identifies the page.
        return view.equals(`object`)
    }

    override fun getCount(): Int {
        return UnitDataProvider.getSize()
    }

    fun currentUserUnitId(): String? {
        val size = UnitDataProvider.getSize()
        // With an empty provider, no name is looked up for a leftover currentPosition.
        if (size != 0) {
            currentPosition?.run {
                return UnitDataProvider.getUnitName(this)
            }
        }
        return null
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = PearsonViewPagerItem(activity)
        itemView.itemClickEvents = itemClickEvents
        itemView.setData(position)

        // Only the page at position 0 gets the extra first-page setup.
        when (position) {
            0 -> itemView.setupFirstPage()
        }

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun setActivity(lessonViewActivity: Activity) {
        activity = lessonViewActivity
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        currentView = `object` as PearsonViewPagerItem
        currentPosition = position
    }

    fun clearClickViews() {
        currentView?.run {
            (0 until childCount).forEach { index ->
                val childAt = getChildAt(index)
                // Only direct children of the current page are checked, so lesson views nested
                // deeper are not cleared.
                if (childAt is PearsonLessonView) {
                    childAt.cleanPrevClickView()
                }
            }
        }
    }

    fun currentBoxView(): PearsonBoxView? {
        currentView?.run {
            return findViewById<PearsonBoxView>(R.id.box_view_id)
        }
        return null
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged discard and rebuild
        // all pages, so they reflect the provider's current data.
        return PagerAdapter.POSITION_NONE
    }
}
