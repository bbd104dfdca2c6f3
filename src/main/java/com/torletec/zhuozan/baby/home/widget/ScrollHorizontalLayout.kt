/*
 * Hosts a horizontal RecyclerView and, on each setupData call, picks an adapter class from a type
 * string and gives it the modules and an optional click callback. The list and its layout manager
 * are created once in init, so setupData only swaps adapters and, for one type, changes the list's
 * layout params.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.framework.base.provider.model.Action

class ScrollHorizontalLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Attaches the inflated layout to this view, which must happen before the lookup below can
        // find the list.
        LayoutInflater.from(context).inflate(R.layout.layout_home_scroll_hori, this, true)
        val recyclerView = findViewById<RecyclerView>(R.id.horiRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setupData(
        data: List<MainPageItemModule>,
        type: String,
        scrollAdapterClickEvent: ((Int, Action) -> Unit)?
    ) {
        // A type that matches none of the four branches leaves the current adapter unchanged.
        when(type){
            "cardHori"  -> {
                // Sets full width, content height and a 4dp start margin, and these params stay on
                // the list for later calls with other types because no branch resets them.
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = DisplayUtils.dpToPx(context, 4f)
                val card = findViewById<RecyclerView>(R.id.horiRecyclerView)
                card.layoutParams = layoutParams
                // A new adapter is created on every call, so the list is rebuilt from the given
                // data.
                findViewById<RecyclerView>(R.id.horiRecyclerView).adapter = ScrollPearsonAdapter(data, scrollAdapterClickEvent)
            }
            "scrollBig"-> findViewById<RecyclerView>(R.id.horiRecyclerView).adapter = ScrollLargeAdapter(data, scrollAdapterClickEvent)

            "recommend"-> findViewById<RecyclerView>(R.id.horiRecyclerView).adapter = ScrollRecommendAdapter(data, scrollAdapterClickEvent)

            "scrollSmall"->findViewById<RecyclerView>(R.id.horiRecyclerView).adapter = ScrollSmallAdapter(data, scrollAdapterClickEvent)
        }
    }
}
