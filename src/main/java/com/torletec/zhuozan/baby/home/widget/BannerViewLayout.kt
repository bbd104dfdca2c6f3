/*
 * Lays out a centred vertical banner from an inflated layout holding a paging bannerView and a
 * bannerIndicator. setupBannerView builds a HomeBannerAdapter from the ad list, gives it the image
 * scale type and click callback, attaches it, links the indicator, and then jumps the pager to a
 * start page far from position zero.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.home.model.BannerAd
import com.torletec.zhuozan.framework.base.provider.model.Action
import kotlinx.android.synthetic.main.layout_home_banner_view.view.*

class BannerViewLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_home_banner_view, this, true)
    }

    fun setupBannerView(modules: List<BannerAd>, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
                        event: (Int, Action) -> Unit) {
        bannerView.setAutoScrollOffset(5000)
        val adapter = HomeBannerAdapter(context!!, modules)
        adapter.setBannerClickCallback(event)
        adapter.setImgScaleType(scaleType)
        bannerView.setAdapter(adapter)
        // The indicator is linked before the empty check, so it is bound even when there are no
        // ads.
        bannerIndicator.setViewPager(bannerView)
        // Returning here also keeps the modulo below from dividing by zero when the list is empty.
        if (modules.isEmpty()) {
            return
        }
        // start near the middle of the looping range, aligned to the first item
        val currentItem = Int.MAX_VALUE / 2 - Int.MAX_VALUE / 2 % modules.size
        bannerView.setCurrentItem(currentItem, false)
    }
}
