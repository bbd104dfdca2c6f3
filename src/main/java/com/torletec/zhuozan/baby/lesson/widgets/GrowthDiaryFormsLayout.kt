/*
 * A form row that reads a header image, title, unit text and divider flag from XML attributes,
 * inflates its item layout into itself and fills those views. Callers then push a value through
 * setNumberText: either an integer with a reference string, or a float passed to
 * setPercentContent.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ui.NumberRunningTextView
import kotlinx.android.synthetic.main.item_growth_diary_form.view.*

class GrowthDiaryFormsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  :ConstraintLayout(context,attrs,defStyleAttr){
  init {
    // Attributes are read by index, so 0 to 3 must match the positions of the header image,
    // divider flag, title and unit in the GrowthFormsLayout styleable array. When the divider
    // attribute is missing, the divider is shown.
    val ta = context.obtainStyledAttributes(attrs,R.styleable.GrowthFormsLayout)
    val headerDrawable = ta.getDrawable(0)
    val titleText = ta.getString(2)
    val unitText = ta.getString(3)
    val isShowDivider = ta.getBoolean(1,true)
    ta.recycle()

    LayoutInflater.from(context).inflate(R.layout.item_growth_diary_form, this)
    headerImageView.setImageDrawable(headerDrawable)
    titleTextView.text = titleText
    unitTextView.text = unitText
    dividerImageView.visibility = if(!isShowDivider) View.GONE else View.VISIBLE
  }

  // Both overloads require numberTextView in the inflated layout to be a NumberRunningTextView, or
  // the cast throws ClassCastException.
  fun setNumberText(number:Int,referStr:String){
    (numberTextView as NumberRunningTextView).setContent(number,referStr)
  }

  fun setNumberText(number:Float){
    (numberTextView as NumberRunningTextView).setPercentContent(number)
  }

}
