package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.torletec.zhuozan.baby.home.model.BannerAd
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * The pictures of a home banner. With two or more the pages loop: page p shows banner p % size.
 */
class HomeBannerAdapter(private val context: Context, private val banners: List<BannerAd>) : PagerAdapter() {

    private var bannerClickCallback: ((Int, Action) -> Unit)? = null
    private var imgScaleType = ImageView.ScaleType.CENTER_CROP

    /**
     * The number of banners, which the indicator shows.
     */
    val bannerCount: Int
        get() = banners.size

    fun setBannerClickCallback(callback: (Int, Action) -> Unit) {
        bannerClickCallback = callback
    }

    fun setImgScaleType(scaleType: ImageView.ScaleType) {
        imgScaleType = scaleType
    }

    override fun getCount() = if (banners.size > 1) Int.MAX_VALUE else banners.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val index = position % banners.size
        val banner = banners[index]
        val imageView = ImageView(context)
        imageView.scaleType = imgScaleType
        ImageLoader.load(banner.imageUrl, imageView)
        // A banner without an action is only a picture.
        imageView.setOnClickListener {
            banner.action?.let { bannerClickCallback?.invoke(index, it) }
        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
