/*
 * Shows one lesson part as a row with a title, rounded cover, car icon, star rating and play or
 * lock icon, and maps a click to one of three OnClickEvents callbacks based on status and content.
 * setData also starts two endless wheel rotations kept in rollAnimators, so detaching cancels them
 * and reattaching restarts them.
 */
package com.torletec.zhuozan.baby.lesson.widgets.iel.unit

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.scaleBigEffect
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.model.IelPart
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import kotlinx.android.synthetic.main.layout_iel_part_item.view.*

class IelPartItemView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_iel_part_item, this, true)
    }

    fun setData(part: IelPart) {
        itemTitleView.text = part.title
        val options = ImageOptions.Builder()
                .circleCrop(true)
                .cornerRadius(DisplayUtils.dpToPx(context, 10f))
                .build()
        ImageLoader.load(part.coverUrl, itemCoverView, options)
        // iconType 1 to 5 each pick a car image; any other value leaves the icon unchanged, which
        // on a reused view means the previous part's image stays.
        when (part.iconType) {
            1 -> {
                itemIconView.setImageResource(R.mipmap.nael_part_violetcar)
            }
            2 -> {
                itemIconView.setImageResource(R.mipmap.nael_part_yellowcar)
            }
            3 -> {
                itemIconView.setImageResource(R.mipmap.nael_part_greencar)
            }
            4 -> {
                itemIconView.setImageResource(R.mipmap.nael_part_bluecar)
            }
            5 -> {
                itemIconView.setImageResource(R.mipmap.nael_part_redcar)
            }
            else -> {

            }
        }
        // stars 1 to 3 pick a star image; any other count leaves the star view unchanged.
        when(part.stars){
            1->{
                itemStarView.setImageResource(R.mipmap.nael_part_icon_one_star)
            }
            2-> {
                itemStarView.setImageResource(R.mipmap.nael_part_icon_two_stars)
            }
            3-> {
                itemStarView.setImageResource(R.mipmap.nael_part_icon_three_stars)
            }
            else -> {

            }
        }
        // Status 0 shows the lock, status 1 runs the scale effect on the play view without
        // changing its image, and other statuses leave the view untouched.
        when (part.status) {
            0 -> {
                itemPlayView.setImageResource(R.mipmap.nael_part_icon_lock)
            }
            1 -> {
                itemPlayView.startScaleAnimation()
            }
            else -> {

            }
        }
        setOnClickListener {
            when (part.status) {
                0 -> {
                    //禁止点击
                    onClickEvents?.onLockedClick(part.copy())
                }
                // Primary content takes priority, and secondary content is used only when primary
                // is null or empty. When both are empty, the click does nothing. Each callback
                // receives a copy of the part.
                1, 2 -> {
                    if (part.primaryContent.isNullOrEmpty()) {
                        if (!part.secondaryContent.isNullOrEmpty()) {
                            onClickEvents?.onSecondaryContentClick(part.copy())
                        }
                    } else {
                        onClickEvents?.onPrimaryContentClick(part.copy())
                    }
                }
                else -> {

                }
            }
        }
        // Each call replaces the infinite rotations on both wheels.
        rollAnimators.forEach { it.cancel() }
        // Clearing keeps the list at the two animators from the latest call; without it, every
        // rebind would add two more.
        rollAnimators.clear()
        wheelBack.startRollWheels()
        wheelFront.startRollWheels()
    }

    private val rollAnimators = mutableListOf<ObjectAnimator>()

    // Restarts the animators cancelled on detach; a cancelled animator reports not started, so
    // each one starts again from 0.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rollAnimators.forEach { if (!it.isStarted) it.start() }
    }

    // Stops the endless rotations while the view is detached.
    override fun onDetachedFromWindow() {
        rollAnimators.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }

    private fun View.startRollWheels(){
        // Turns the view from 0 to -359 degrees every 3000 ms at constant speed, repeating
        // forever. The animator is registered before it starts.
        val rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, -359f)
        rotation.interpolator = LinearInterpolator()
        rotation.duration = 3000
        rotation.repeatCount = ValueAnimator.INFINITE
        rollAnimators.add(rotation)
        rotation.start()
    }

    private fun View.startScaleAnimation() {
        scaleBigEffect().apply {
            repeatCount = 2000
            interpolator = LinearInterpolator()
            duration = 2000
            start()
        }
    }

    private fun setDrawable(@DrawableRes resId: Int) {
        itemIconView.setImageDrawable(ContextCompat.getDrawable(context, resId))
    }

    // Receives the three click callbacks; while it is null, clicks on the row have no effect.
    var onClickEvents: OnClickEvents? = null

}
