/*
 * Base for the small dialogs built in code. onCreateView builds a padded vertical card and lets
 * the subclass fill it through fillCard. It then lays a close icon over the card's top-end corner
 * inside a FrameLayout. Subclasses add rows with addText and addButton, which size, color and
 * space them. show and dismiss use commits that allow state loss, so the dialog can be shown or
 * closed after the host has saved its state without the exception the default calls raise.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R

/**
 * The white card with a close icon the simple dialogs share; fillCard puts their content in it.
 */
abstract class CardDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the Dialog itself is created.
        setStyle(STYLE_NO_FRAME, R.style.CommonDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val padding = dp(20)
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            minimumWidth = dp(290)
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.shape_dialog_bg)
        }
        // The card is filled before the close icon is added, so the icon, added last to the
        // FrameLayout, is drawn on top of the card.
        fillCard(card)
        val close = AppCompatImageView(context).apply {
            setImageResource(R.drawable.ic_close)
            setPadding(dp(8), dp(8), dp(8), dp(8))
            setOnClickListener { dismiss() }
        }
        return FrameLayout(context).apply {
            addView(card)
            // 36dp square at the top end, with 8dp padding, which leaves a 20dp icon area.
            addView(close, FrameLayout.LayoutParams(dp(36), dp(36), Gravity.END or Gravity.TOP))
        }
    }

    abstract fun fillCard(card: LinearLayout)

    /**
     * Converts dp to pixels and truncates, for example 20 at density 2.75 gives 55. It reads
     * resources, so it only works while the fragment is attached.
     */
    protected fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /**
     * Each text row is centered, wraps its content and sits 8dp below the previous row.
     */
    protected fun LinearLayout.addText(text: CharSequence?, sizeSp: Float, colorRes: Int = R.color.dada_black_8): AppCompatTextView {
        val view = AppCompatTextView(context)
        view.text = text
        view.textSize = sizeSp
        view.gravity = Gravity.CENTER
        view.setTextColor(ContextCompat.getColor(context, colorRes))
        addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(8)
        })
        return view
    }

    /**
     * Builds on addText, then replaces its layout params with a fixed 200x44dp button and a 20dp
     * top margin.
     */
    protected fun LinearLayout.addButton(text: CharSequence, onClick: () -> Unit): AppCompatTextView =
            addText(text, 16f, R.color.white).apply {
                setBackgroundResource(R.mipmap.bg_button_login)
                layoutParams = LinearLayout.LayoutParams(dp(200), dp(44)).apply { topMargin = dp(20) }
                setOnClickListener { onClick() }
            }

    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    /**
     * The isAdded guard makes a second dismiss, or one before the dialog was added, do nothing.
     */
    override fun dismiss() {
        if (isAdded) dismissAllowingStateLoss()
    }
}
