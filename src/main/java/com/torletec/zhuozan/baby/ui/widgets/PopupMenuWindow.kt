/*
 * Builds a popup menu from the popup_menu layout, with a column of 50dp buttons added at the top,
 * one for each MenuItem. Tapping a button dismisses the popup, then passes the item's text to
 * clickListener, while btn_bottom only dismisses. Showing the popup fades the host activity's
 * window to 0.3 alpha and dismiss sets it back to 1.0.
 */
package com.torletec.zhuozan.baby.ui.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.AppCompatButton
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

/**
 * The defaults -1 and -2 equal ViewGroup's MATCH_PARENT and WRAP_CONTENT, so the popup spans the
 * full width and fits its content height.
 */
class PopupMenuWindow(val context: Context, menuItemList: List<MenuItem>?, widthArg: Int = -1, heightArg: Int = -2, focusable: Boolean = true) : PopupWindow(context) {

    interface ClickListener{
        fun onClicked(btnText: String)
    }

    var clickListener: ClickListener? = null

    init {
        val contentView = LayoutInflater
                .from(context)
                .inflate(R.layout.popup_menu, null, false)
        setContentView(contentView)
        width = widthArg
        height = heightArg
        isFocusable = focusable
        // The transparent drawable keeps the container's own background visible, and with
        // isOutsideTouchable a touch outside the popup dismisses it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isTouchable = true

        val containerLayout = LinearLayout(context)
        containerLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        containerLayout.dividerDrawable = containerLayout.resources.getDrawable(R.drawable.my_fragment_divider)
        containerLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        containerLayout.orientation = LinearLayout.VERTICAL
        containerLayout.background = containerLayout.resources.getDrawable(R.drawable.shape_green_stroke_white_filled)

        menuItemList?.let {
            for (item in it) {
                val itemBtn = AppCompatButton(context)
                itemBtn.text = item.text
                itemBtn.setTextColor(context.resources.getColor(item.textColorRes))
                itemBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                itemBtn.setBackgroundColor(context.resources.getColor(R.color.transparent))

                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dpToPx(context, 50f))
                itemBtn.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Dismiss runs before the callback, so the activity alpha is already back
                        // to 1.0 when the listener is told.
                        this@PopupMenuWindow.dismiss()
                        clickListener?.onClicked(item.text)
                    }
                })

                // Inserting at index 0 reverses the list: items A, B, C show top to bottom as C,
                // B, A. A null list leaves the container empty.
                containerLayout.addView(itemBtn, 0, lp)
            }
        }

        (contentView as LinearLayout).addView(containerLayout, 0)

        contentView.findViewById<AppCompatButton>(R.id.btn_bottom).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                this@PopupMenuWindow.dismiss()
            }

        })
    }

    /**
     * Sets the opacity of the whole activity window, and the attributes must be reassigned for the
     * change to apply. Contexts that are not an Activity are left alone.
     */
    private fun setWindowAlpha(alpha: Float) {
        if (context is Activity) {
            val params = context.window.attributes
            params.alpha = alpha
            context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = params
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // The window dims only if the super call actually brought the popup up.
        if (isShowing) setWindowAlpha(0.3f)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        if (isShowing) setWindowAlpha(0.3f)
    }

    override fun dismiss() {
        super.dismiss()
        setWindowAlpha(1.0f)
    }


}
