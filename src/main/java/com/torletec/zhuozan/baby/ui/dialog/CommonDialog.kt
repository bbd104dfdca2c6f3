/*
 * Dialog inflated from dialog_common, with every setting held in a Builder. build() gives the
 * Builder to a new CommonDialog. onCreate, onViewCreated and onStart then read it in turn to set
 * cancelability, fill the views and size the window. Both buttons get the same text and the same
 * callback and differ only in whether they are shown. show and dismiss allow state loss in the
 * same way as CardDialog.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.image.ImageLoader

/**
 * A card with a picture, a title, a description and one button (in the cancel or the confirm
 * look), and optionally a close icon. Built with Builder; the button runs the click callback
 * with the dialog.
 */
class CommonDialog : DialogFragment() {

    /**
     * Starts as a default Builder (confirm button only, cancelable, no close icon) until build()
     * replaces it.
     */
    private var config = Builder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.CommonDialogStyle)
        // Set in onCreate, before the Dialog exists; it governs whether back can close the dialog.
        isCancelable = config.cancelable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_common, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Landscape sets a 400dp minimum width, for example 800px at density 2.
        if (config.landscape) view.minimumWidth = (400 * resources.displayMetrics.density).toInt()
        val iconView = view.findViewById<AppCompatImageView>(R.id.commonIconView)
        // A non-empty imageUrl wins over a drawable resource; with neither, the icon view is
        // hidden.
        if (!TextUtils.isEmpty(config.imageUrl)) {
            ImageLoader.load(config.imageUrl, iconView)
        } else if (config.icon != 0) {
            iconView.setImageResource(config.icon)
        } else {
            iconView.visibility = View.GONE
        }
        view.findViewById<AppCompatTextView>(R.id.commonTitleView).apply {
            text = config.title
            // The title shows only when titleVisible is true and the text is non-empty.
            visibility = if (config.titleVisible && !TextUtils.isEmpty(config.title)) View.VISIBLE else View.GONE
            // A titleColor of 0 keeps the color from the layout.
            if (config.titleColor != 0) setTextColor(ContextCompat.getColor(context, config.titleColor))
        }
        // The description is always set, even when it is empty.
        view.findViewById<AppCompatTextView>(R.id.commonDescView).text = config.desc
        view.findViewById<AppCompatTextView>(R.id.commonSubDescView).apply {
            text = config.subDesc
            // The sub-description is hidden when empty.
            visibility = if (TextUtils.isEmpty(config.subDesc)) View.GONE else View.VISIBLE
        }
        view.findViewById<View>(R.id.commonDivider).visibility = if (config.showDivider) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.commonCloseView).apply {
            visibility = if (config.showClose) View.VISIBLE else View.GONE
            // The close icon only dismisses; it does not run the click callback.
            setOnClickListener { dismiss() }
        }
        // Pairs each button id with its visibility flag.
        listOf(R.id.commonCancelView to config.cancelVisible, R.id.commonConfirmView to config.confirmVisible)
                .forEach { (id, visible) ->
                    view.findViewById<AppCompatTextView>(id).apply {
                        text = config.btnText
                        visibility = if (visible) View.VISIBLE else View.GONE
                        // The callback receives the dialog so it can close it; the buttons never
                        // dismiss the dialog on their own.
                        setOnClickListener { config.clickCallback?.invoke(this@CommonDialog) }
                    }
                }
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, when the Dialog has been created.
        dialog?.setCanceledOnTouchOutside(config.canceledOnTouchOutside)
        dialog?.window?.let {
            val params = it.attributes
            // WRAP_CONTENT in both directions makes the window fit the card instead of the default
            // dialog width.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Committing with state loss allowed lets the dialog appear even after the host has saved
        // its state.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun dismiss() {
        // The isAdded guard makes repeated dismiss calls harmless.
        if (isAdded) dismissAllowingStateLoss()
    }

    /**
     * Each setter returns the Builder so calls chain. The fields are internal so the dialog can
     * read them.
     */
    class Builder {
        /**
         * 0 means no drawable icon.
         */
        @DrawableRes internal var icon = 0
        internal var imageUrl: String? = null
        internal var title: String = ""
        internal var titleVisible = true
        /**
         * 0 means the layout's own title color is kept.
         */
        @ColorRes internal var titleColor = 0
        internal var desc: String = ""
        internal var subDesc: String = ""
        internal var btnText: String = ""
        internal var cancelVisible = false
        internal var confirmVisible = true
        internal var showClose = false
        internal var showDivider = false
        internal var cancelable = true
        internal var canceledOnTouchOutside = true
        internal var landscape = false
        internal var clickCallback: ((CommonDialog) -> Unit)? = null

        fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

        fun setImageUrl(imageUrl: String) = apply { this.imageUrl = imageUrl }

        fun setTitle(title: String) = apply { this.title = title }

        fun setTitleVisible(visible: Boolean) = apply { titleVisible = visible }

        fun setTitleColor(@ColorRes color: Int) = apply { titleColor = color }

        fun setDesc(desc: String) = apply { this.desc = desc }

        fun setSubDesc(subDesc: String) = apply { this.subDesc = subDesc }

        fun setBtnText(text: String) = apply { btnText = text }

        fun setCancelVisible(visible: Boolean) = apply { cancelVisible = visible }

        fun setConfirmVisible(visible: Boolean) = apply { confirmVisible = visible }

        fun setShowClose(show: Boolean) = apply { showClose = show }

        fun setShowDivider(show: Boolean) = apply { showDivider = show }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }

        /**
         * The orientation the dialog is shown in (the H5 page's): the card is wider in landscape.
         */
        fun setLandscape(landscape: Boolean) = apply { this.landscape = landscape }

        /**
         * Sets the same flag as setLandscape, inverted, so whichever of the two is called last
         * wins.
         */
        fun setPortrait(portrait: Boolean) = apply { landscape = !portrait }

        fun setClickCallback(callback: (CommonDialog) -> Unit) = apply { clickCallback = callback }

        /**
         * Hands this Builder itself to the dialog, so changing the Builder after build() still
         * changes that dialog.
         */
        fun build() = CommonDialog().also { it.config = this }
    }
}
