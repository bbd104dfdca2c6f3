/*
 * Bottom tab bar that builds one clickable item per entry of the parallel title and icon arrays
 * and reports taps as a tab index to a listener. Taps do not change the selection themselves.
 * setCurrentItem highlights one item, resets the rest and moves the ViewPager without animation.
 * setViewPager must run before any setCurrentItem call, because the pager field is lateinit. The
 * selected index is saved and restored with the view's instance state.
 */
package com.torletec.zhuozan.baby.main.widget

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.main.widget.guide.GuideView
import kotlinx.android.synthetic.main.layout_bottom_control.view.*

class MainBottomControlLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle), View.OnClickListener {



    // Read only in setCurrentItem, so calling that before setViewPager throws
    // UninitializedPropertyAccessException.
    private lateinit var viewPager: ViewPager

    private var defaultTextColor: Int = 0
    private var selectedTextColor: Int = 0



    private var pageChangeListener: ((Int) -> Unit)? = null
    private val childViews: MutableList<View> = mutableListOf()
    // -1 means nothing selected yet; restore reapplies the selection only for values of 0 or more.
    private var currentIndex = -1

    // Index i in all three arrays describes tab i; titleIds.size sets the tab count, so the icon
    // arrays must be at least as long.
    private val titleIds = intArrayOf(R.string.main_home, R.string.main_discovery, R.string.main_mission, R.string.main_my)
    private val normalIconIds = intArrayOf(R.mipmap.tabbar_icon_home, R.mipmap.tabbar_icon_discover, R.mipmap.tabbar_icon_task, R.mipmap.tabbar_icon_mine)
    private val selectedIconIds = intArrayOf(R.mipmap.tabbar_icon_click_home, R.mipmap.tabbar_icon_click_discover, R.mipmap.tabbar_icon_click_task, R.mipmap.tabbar_icon_click_mine)

    init {
        View.inflate(context, R.layout.layout_bottom_control, this)
        initView()
    }

    private fun setTextColors(defaultColor: Int, selectedColor: Int) {
        defaultTextColor = defaultColor
        selectedTextColor = selectedColor
    }

    private fun initView() {
        setTextColors(ContextCompat.getColor(context, R.color.dada_black_5), ContextCompat.getColor(context, R.color.bg_login_activity))

        val length = titleIds.size
        for (i in 0 until length) {
            // Inflating into linearGroup appends the item as its last child, so getChildAt(i) is
            // the item just added only while linearGroup starts empty.
            View.inflate(context, R.layout.layout_bottom_control_item, linearGroup)
            linearGroup.getChildAt(i).findViewById<AppCompatImageView>(R.id.mainPageLayoutImg).setBackgroundResource(normalIconIds[i])
            linearGroup.getChildAt(i).findViewById<AppCompatTextView>(R.id.mainPageLayoutTxt).setText(titleIds[i])
            linearGroup.getChildAt(i).tag = i

            linearGroup.getChildAt(i).setOnClickListener(this)
            childViews.add(linearGroup.getChildAt(i))
        }
    }



    fun setViewPager(pager: ViewPager) {
        this.viewPager = pager
        // Goes through onClick, so tab 0 is selected only if a listener is already set and no
        // guide overlay is showing.
        linearGroup.getChildAt(0).performClick()
    }

    override fun onClick(v: View) {
        // 引导层显示时不可切换
        val activity = context as? Activity
        if (activity != null) {
            // The decor view's last child is the one drawn on top; a GuideView there means an
            // overlay covers the screen.
            val decorView = (activity.window.decorView as ViewGroup).getChildAt((activity.window.decorView as ViewGroup).childCount - 1)
            if (decorView is GuideView) {
                return
            }
        }

        // Only tab items get this listener, so the index is their position, 0 to 3.
        val indexOf = childViews.indexOf(v)
        // The listener decides what happens, for example by calling setCurrentItem with this
        // index.
        pageChangeListener?.invoke(indexOf)
    }

    fun setCurrentItem(position: Int) {
        val childCount = linearGroup.childCount
        for (i in 0 until childCount) {
            // For position 2, item 2 gets its selected icon and colour, and items 0, 1 and 3 get
            // their normal ones.
            if (i == position) {
                linearGroup.getChildAt(i).findViewById<AppCompatImageView>(R.id.mainPageLayoutImg).setBackgroundResource(selectedIconIds[i])
                linearGroup.getChildAt(i).findViewById<TextView>(R.id.mainPageLayoutTxt).setTextColor(selectedTextColor)
            } else {
                linearGroup.getChildAt(i).findViewById<AppCompatImageView>(R.id.mainPageLayoutImg).setBackgroundResource(normalIconIds[i])
                linearGroup.getChildAt(i).findViewById<TextView>(R.id.mainPageLayoutTxt).setTextColor(defaultTextColor)
            }
        }

        currentIndex = position
        // false switches pages with no scroll animation.
        viewPager.setCurrentItem(position, false)
    }

    fun getCurrentItemPosition() = currentIndex

    fun setOnPageChangeListener(onPageChangeListener: (Int) -> Unit) {
        this.pageChangeListener = onPageChangeListener
    }



    fun showRedPointAt(index: Int) {
        changeDotVisibility(index, View.VISIBLE)
    }

    fun hideRedPointAt(index: Int) {
        changeDotVisibility(index, View.GONE)
    }

    private fun changeDotVisibility(index: Int, visibility: Int) {
        // An index with no child gives null, so nothing changes.
        linearGroup.getChildAt(index)?.findViewById<AppCompatTextView>(R.id.redDotTextView)?.visibility = visibility
    }


    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        // The parent's state is nested in the Bundle so it can be handed back unchanged on
        // restore.
        bundle.putParcelable("instanceState", super.onSaveInstanceState())
        bundle.putInt("currentIndex", currentIndex)
        return bundle
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        var state = parcelable
        if (state is Bundle) {
            val bundle = state
            // getInt returns 0 if the key is missing.
            currentIndex = bundle.getInt("currentIndex")
            // The parent's own state is unwrapped here because super expects what it saved, not
            // the Bundle.
            state = bundle.getParcelable<Parcelable>("instanceState")
            if (currentIndex >= 0) {
                // Needs the pager already set through setViewPager.
                setCurrentItem(currentIndex)
            }
        }
        super.onRestoreInstanceState(state)
    }
}
