/*
 * Binds one MainPageItemModule to a constraint layout that shows a cover, a title, a subtitle and
 * a view count. The layout must already contain child views with the five looked-up ids, because
 * findViewById returns null for any that are absent.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.torletec.zhuozan.baby.R.id as ResourceIds
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.home.getBottomDrawable
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class VerticalPatternView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    fun setupPictureBook(module: MainPageItemModule) {
        // The cover is loaded with corners rounded to 8dp, which DisplayUtils converts to pixels
        // for the current screen density.
        ImageLoader.load(module.coverUrl, findViewById<AppCompatImageView>(ResourceIds.frontCoverImageView), ImageOptions.Builder()
            .cornerRadius(DisplayUtils.dpToPx(context, 8f))
            .build())
        findViewById<AppCompatTextView>(ResourceIds.titleTextView).text = module.title
        findViewById<AppCompatTextView>(ResourceIds.subtitleTextView).text = module.subtitle
        findViewById<AppCompatTextView>(ResourceIds.viewedTextView).text = module.viewCount.toString()
        // The icon to the left of the count is chosen by bottomType, and the !! throws if that
        // field is null.
        findViewById<AppCompatTextView>(ResourceIds.viewedTextView).setCompoundDrawables(getBottomDrawable(module.bottomType!!), null, null, null)
    }
}
