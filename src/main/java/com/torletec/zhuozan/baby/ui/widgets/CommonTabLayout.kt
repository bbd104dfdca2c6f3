/*
 * A TabLayout whose tabs are inflated custom views, each holding a title and its own indicator
 * view. These replace the built-in indicator, which setupView hides by setting its height to 0.
 * The init block reads the indicator size and the divider flag from XML before setupView runs:
 * setupView needs the flag, and createTabView later needs the sizes. Tabs are added through
 * setTabTitle or setTabTitles. A selection listener then recolors titles, toggles indicators and
 * reports the selected position to tabClickCallback.
 */
package com.torletec.zhuozan.baby.ui.widgets

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class CommonTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {
    /**
     * Called with the selected position after the newly selected tab has been restyled; when null,
     * selection is only shown visually.
     */
    var tabClickCallback: ((Int) -> Unit)? = null
    private var tabIndicatorWidth = 0f
    private var tabIndicatorHeight = 0f
    private var showDivider = false

    init {
        // indices into R.styleable.CommonTabLayout
        context.obtainStyledAttributes(attrs, R.styleable.CommonTabLayout).apply {
            // Width falls back to 20dp, converted to pixels, when the attribute is absent; the
            // height below falls back to 4dp the same way.
            tabIndicatorWidth = getDimension(
                2,
                DisplayUtils.dpToPx(context, 20f).toFloat()
            )
            tabIndicatorHeight = getDimension(
                1,
                DisplayUtils.dpToPx(context, 4f).toFloat()
            )
            showDivider = getBoolean(
                0,
                false
            )
            recycle()
        }
        // Runs after the attributes are read, because it branches on showDivider.
        setupView()
    }

    /**
     * Appends a tab; i only decides the starting style, so passing 0 for a tab that is not first
     * still colors it and shows its indicator.
     */
    fun setTabTitle(tabTitle: String, i: Int) {
        addTab(newTab().setCustomView(createTabView(tabTitle, i)))
    }

    private fun setupView() {
        if (showDivider) {
            // The first child is cast to LinearLayout so that dividers can be drawn between the
            // tabs.
            with(getChildAt(0) as LinearLayout) {
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable =
                    ContextCompat.getDrawable(context, R.drawable.tablayout_divider)
            }
        }
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                changeSelectedState(true, tab)
                //执行callback
                tabClickCallback?.invoke(selectedTabPosition)
            }

            override fun onTabUnselected(tab: Tab) {
                changeSelectedState(selected = false, tab = tab)
            }

            override fun onTabReselected(tab: Tab) {
            }
        })
        setSelectedTabIndicatorHeight(0)
    }

    /**
     * Returns quietly for a null tab or a tab without a custom view, such as one added through
     * plain addTab rather than createTabView.
     */
    private fun changeSelectedState(selected: Boolean, tab: Tab?) {
        if (tab == null) return
        val customView = tab.customView ?: return
        val indicator = customView
            .findViewById<View>(R.id.tabIndicator)
        val tabTitle =
            customView.findViewById<AppCompatTextView>(R.id.tabTitleView)
        if (selected) {
            tabTitle.setTextColor(
                ContextCompat
                    .getColor(context, R.color.dada_green_3)
            )
            indicator.visibility = View.VISIBLE
        } else {
            tabTitle.setTextColor(
                ContextCompat
                    .getColor(context, R.color.dada_black_8)
            )
            indicator.visibility = View.GONE
        }
    }

    private fun createTabView(tabTitle: String, i: Int): View {
        val customView =
            LayoutInflater.from(context).inflate(R.layout.tab_item_view, null)
        val titleView =
            customView.findViewById<AppCompatTextView>(R.id.tabTitleView)
        val indicator = customView
            .findViewById<View>(R.id.tabIndicator)
        titleView.text = tabTitle
        titleView.setTextSize(1, 16f)
        val tabTitleLayoutParams = titleView.layoutParams
        tabTitleLayoutParams.height = DisplayUtils.dpToPx(context, 45f)
        titleView.layoutParams = tabTitleLayoutParams
        val indicatorLayoutParams: ViewGroup.LayoutParams = indicator.layoutParams
        indicatorLayoutParams.width = tabIndicatorWidth.toInt()
        indicatorLayoutParams.height = tabIndicatorHeight.toInt()
        indicator.layoutParams = indicatorLayoutParams
        // Only index 0 gets the selected color and a visible indicator; other tabs keep the text
        // color from the layout and hide the indicator.
        if (i == 0) {
            titleView.setTextColor(
                ContextCompat
                    .getColor(context, R.color.dada_green_3)
            )
            indicator.visibility = View.VISIBLE
        } else {
            indicator.visibility = View.GONE
        }
        return customView
    }

    /**
     * Does not clear existing tabs, so a second call appends a duplicate set after them.
     */
    fun setTabTitles(findTitles: ArrayList<String>) {
        findTitles.forEachIndexed { index, title ->
            setTabTitle(
                title,
                index
            )
        }
    }

    fun updateTabTitles(findTitles: ArrayList<String>) {
        findTitles.forEachIndexed { index, title ->
            updateTabTitle(
                title,
                index
            )
        }
    }

    /**
     * An out-of-range index yields no tab, so nothing changes; the replacement view is styled by
     * index as in createTabView, not by the current selection.
     */
    fun updateTabTitle(tabTitle: String, i: Int) {
        getTabAt(i)?.also { tab ->
            tab.customView = createTabView(tabTitle, i)
        }
    }
}
