/*
 * Keeps one centered text view as the toolbar's title and can swap an inflated TabLayout in and
 * out in its place. Setting a title first removes any tab bar and shows the title view again.
 * Setting tabs removes the previous tab bar, hides the title view and adds the new one, so at most
 * one tab bar is attached and tabView tracks it. The title click listener stays on the title view
 * across these swaps.
 */
package com.torletec.zhuozan.baby.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R

/**
 * The app's toolbar: a title in the middle (with an optional icon after it, clickable), or a
 * row of tabs in its place.
 */
class DadaToolbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    interface MiddleTitleClickListener {
        fun onClick()
    }

    interface OnTabClickListener {
        fun onTabClick(position: Int)
    }

    private val middleTitleView = AppCompatTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTextColor(ContextCompat.getColor(context, R.color.dada_black_8))
        gravity = Gravity.CENTER
        setSingleLine()
        // Converts 4 dp of gap between text and icon to pixels; at a density of 3.0 this is 12 px,
        // truncated by toInt.
        compoundDrawablePadding = (4 * resources.displayMetrics.density).toInt()
    }

    private var tabView: View? = null

    init {
        // Clears the base Toolbar's own title so it does not show next to the centered view.
        title = null
        // Toolbar.LayoutParams with Gravity.CENTER puts the view in the middle of the bar instead
        // of at its start.
        addView(middleTitleView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setMiddleTitle(title: String?) {
        setMiddleTitleWithIcon(title, null)
    }

    fun setMiddleTitleWithIcon(title: String?, icon: Drawable?) {
        removeTabLayout()
        middleTitleView.text = title
        // The icon goes at the end, right of the text; a null icon removes any earlier one.
        middleTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }

    fun setMiddleTitleClickListener(listener: MiddleTitleClickListener?) {
        // A null listener passes null through, clearing the click handler.
        middleTitleView.setOnClickListener(listener?.let { l -> View.OnClickListener { l.onClick() } })
    }

    /**
     * Puts the tabs of layout (a TabLayout) in place of the middle title.
     */
    fun setTabLayout(@LayoutRes layout: Int, titles: List<String>, listener: OnTabClickListener?) {
        removeTabLayout()
        // Inflated with this as parent only to get layout params, not attached; the cast throws
        // ClassCastException if the layout's root is not a TabLayout.
        val tabLayout = LayoutInflater.from(context).inflate(layout, this, false) as TabLayout
        // Tabs are added before the selected listener, so the automatic selection of the first tab
        // does not reach the listener.
        titles.forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                listener?.onTabClick(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            // Tapping the tab that is already selected calls nothing.
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        middleTitleView.visibility = View.GONE
        addView(tabLayout, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        tabView = tabLayout
    }

    private fun removeTabLayout() {
        // Does nothing when no tab bar is attached; the title view is made visible in either case.
        tabView?.let { removeView(it) }
        tabView = null
        middleTitleView.visibility = View.VISIBLE
    }
}
