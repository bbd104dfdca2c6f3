/*
 * Builds its whole content as one ImageView loaded from the imageUrl argument, which is clickable
 * only when a non-blank link exists. The close callback is kept in a plain field that is set after
 * construction.
 */
package com.torletec.zhuozan.baby.home

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

/**
 * Today's popup advert over the home screen: a tap on the picture opens its link, a tap beside it
 * closes it; runWhenClose runs when it is gone.
 */
class PopupAdDialogFragment : DialogFragment() {

    /**
     * This is not saved in the arguments, so it is not restored if the fragment is recreated.
     */
    private var runWhenClose: Runnable? = null

    fun setRunWhenClose(runnable: Runnable) {
        runWhenClose = runnable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A transparent window background lets only the picture show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val imageView = ImageView(context).apply { adjustViewBounds = true }
        ImageLoader.load(this, arguments!!.getString("imageUrl"), imageView, ImageOptions.Builder().build())
        // With a null or blank link, the picture does not respond to taps.
        arguments!!.getString("link")?.takeIf { it.isNotBlank() }?.let { link ->
            imageView.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                // The dialog closes after the link is opened.
                dismiss()
            }
        }
        return imageView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped during a configuration change so a rotation does not count as closing. With no
        // activity, the comparison to true fails and the callback runs.
        if (activity?.isChangingConfigurations != true) runWhenClose?.run()
    }

    companion object {
        /**
         * The bundle keys must match the ones read in onCreateView.
         */
        fun newInstance(imageUrl: String, link: String?) = PopupAdDialogFragment().apply {
            arguments = Bundle().apply {
                putString("imageUrl", imageUrl)
                putString("link", link)
            }
        }
    }
}
