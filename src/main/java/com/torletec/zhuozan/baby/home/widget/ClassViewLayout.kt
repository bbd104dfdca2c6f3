/*
 * Shows a single class card from the inflated layout. setupData uses only the first module: it
 * sets the title, subtitle and background image, and wires a click on the image to the caller's
 * event.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.provider.model.Action
import kotlinx.android.synthetic.main.layout_home_class.view.*

class ClassViewLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_class, this, true)
    }

    fun setupData(modules: List<MainPageItemModule>, event: (Int, Action) -> Unit) {
        // An empty list leaves the card untouched, and any extra modules are ignored, so the index
        // passed to event is always 0.
        modules.take(1).forEachIndexed { index, module ->
            titleTextView.text = module.title
            subtitleTextView.text = module.subtitle
            ImageLoader.load(module.imageUrl, bgImageView)
            bgImageView.setOnClickListener {
                // The action is read when the click happens, not when the card is set up.
                event.invoke(index, module.action!!)
            }
        }
    }
}
