/*
 * A form row that inflates item_address_forms into itself, applies a title, hint, length limit,
 * input type and arrow visibility from XML attributes once at construction, and exposes the
 * entry's text through content. Reads of content always come from the edit text, so the backing
 * field only mirrors the last assigned value.
 */
package com.torletec.zhuozan.baby.address.widgets

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.R

class AddressFormLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Attributes are read by their index in R.styleable.AddressFormLayout
        val arr = context.obtainStyledAttributes(attrs, R.styleable.AddressFormLayout)
        val title = arr.getString(0)
        // Without the attribute the limit is 30, so the LengthFilter below rejects a 31st
        // character.
        val maxLength = arr.getInteger(2, 30)
        val isArrow = arr.getBoolean(4, false)
        val hint = arr.getString(1)
        val inputType = arr.getInt(3, InputType.TYPE_CLASS_TEXT)
        // Every attribute is read before recycling, since arr must not be used afterwards.
        arr.recycle()
        // Inflation must come before the findViewById calls below, or they find no views.
        LayoutInflater.from(context).inflate(R.layout.item_address_forms, this)
        findViewById<AppCompatTextView>(R.id.titleTextView).text = title
        findViewById<AppCompatEditText>(R.id.contentTextView).hint = hint
        findViewById<AppCompatEditText>(R.id.contentTextView).filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // Changes only the keyboard's content type, leaving the other edit text state as it is.
        findViewById<AppCompatEditText>(R.id.contentTextView).setRawInputType(inputType)
        findViewById<AppCompatImageView>(R.id.arrowImageView).visibility = if (isArrow) View.VISIBLE else View.GONE
    }

    var content: String = ""
        get() = findViewById<AppCompatEditText>(R.id.contentTextView).text.toString().trim()
        set(value) {
            findViewById<AppCompatEditText>(R.id.contentTextView).setText(value)
            field = value
        }
}
