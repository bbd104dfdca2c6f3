/*
 * Shows one lesson part as an item. setData fills in the title, picks an icon by lesson type,
 * shows or hides the lock by status and installs a click listener. The listener reads
 * onClickEvents only when clicked, so the callback may be assigned after setData. A part with
 * status 1 also pulses through a long repeating scale animation. Callbacks receive a copy of the
 * part, so reassigning its fields does not affect the part the listener holds.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.scaleAnimation
import com.torletec.zhuozan.baby.lesson.model.LessonType
import com.torletec.zhuozan.baby.lesson.model.PearsonPart

class PartItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attr, defStyle) {

    var onClickEvents: OnClickEvents? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pearson_item, this, true)
    }

    fun setData(part: PearsonPart) {
        findViewById<AppCompatTextView>(R.id.itemTitleView).text = part.title
        // If the type matches no branch, no icon is set here and the icon from the layout stays.
        when (part.type) {
            LessonType.LISTEN -> {
                setDrawable(R.mipmap.pearson_part_icon_listen)
            }
            LessonType.LETTER -> {
                setDrawable(R.mipmap.pearson_part_icon_letter)
            }

            LessonType.WORD_GAME -> {
                setDrawable(R.mipmap.pearson_part_icon_word)
            }
            LessonType.LEARN_THE_WORDS -> {
                setDrawable(R.mipmap.pearson_part_icon_learn_words)
            }
            LessonType.SING_BLUE -> {
                setDrawable(R.mipmap.pearson_part_icon_singblue)
            }
            LessonType.ANIMATION -> {
                setDrawable(R.mipmap.pearson_part_icon_animation)
            }
            LessonType.SPELLING -> {
                setDrawable(R.mipmap.pearson_part_icon_spelling)
            }
            LessonType.SING -> {
                setDrawable(R.mipmap.pearson_part_icon_sing)
            }
            LessonType.WRITE -> {
                setDrawable(R.mipmap.pearson_part_icon_write)
            }
            LessonType.WRITE_PAGE -> {
                setDrawable(R.mipmap.pearson_part_icon_write_page)
            }
            LessonType.LISTEN_TO -> {
                setDrawable(R.mipmap.pearson_part_icon_listen_to)
            }
            LessonType.SAY -> {
                setDrawable(R.mipmap.pearson_part_icon_say)
            }
        }
        // status: 0 locked, 1 current (animated), 2 unlocked
        when (part.status) {
            // Any status other than 0, 1 or 2 leaves the lock view as it was inflated and makes
            // clicks do nothing.
            0 -> findViewById<AppCompatImageView>(R.id.itemLockView).visibility = View.VISIBLE
            1 -> {
                findViewById<AppCompatImageView>(R.id.itemLockView).visibility = View.GONE
                startScaleAnimation(this)
            }
            2 -> findViewById<AppCompatImageView>(R.id.itemLockView).visibility = View.GONE
        }
        // Replaces any earlier listener; status is read from the captured part, so a status change
        // needs another setData call to take effect.
        setOnClickListener {
            when (part.status) {
                0 -> {
                    // Locked parts report the click whatever URLs they have.
                    onClickEvents?.onLockedClick(part.copy())
                }
                1 -> {
                    // Audio takes priority: a part with both URLs fires onAudioClick, one with
                    // neither fires nothing, and an empty audioUrl with a set videoUrl fires
                    // onVideoClick.
                    if (part.audioUrl.isNullOrEmpty()) {
                        if (part.videoUrl.isNullOrEmpty().not()) {
                            onClickEvents?.onVideoClick(part.copy())
                        }
                    } else {
                        onClickEvents?.onAudioClick(part.copy())
                    }
                }
                // Unlocked parts route clicks exactly as the current part does.
                2 -> {
                    if (part.audioUrl.isNullOrEmpty()) {
                        if (part.videoUrl.isNullOrEmpty().not()) {
                            onClickEvents?.onVideoClick(part.copy())
                        }
                    } else {
                        onClickEvents?.onAudioClick(part.copy())
                    }
                }
            }
        }
    }

    /**
     * Repeats 2000 times after the first run, at 2000 per cycle with linear timing; every setData
     * on a status-1 part starts another animation.
     */
    private fun startScaleAnimation(view: View) {
        view.scaleAnimation().apply {
            repeatCount = 2000
            interpolator = LinearInterpolator()
            duration = 2000
            start()
        }
    }

    private fun setDrawable(@DrawableRes idRes: Int){
        val dw =  ContextCompat.getDrawable(context,idRes)
        findViewById<AppCompatImageView>(R.id.itemIconView).setImageDrawable(dw)
    }
}
