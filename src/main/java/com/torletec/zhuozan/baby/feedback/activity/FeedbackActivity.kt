/*
 * Collects feedback text, an optional phone number and up to MAX_IMAGES picture paths, then hands
 * them to FeedbackPresenter. The presenter reports back through the View callbacks for loading,
 * success and errors. Pictures come from the system picker once storage permission is granted, or
 * from a path in the launch intent. Each picture goes into images and also appears as a thumbnail
 * in imagesLayout. Success closes the screen, and the presenter is released in onDestroy.
 */
package com.torletec.zhuozan.baby.feedback.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.BitmapDecoder
import com.torletec.zhuozan.baby.feedback.model.ImgData
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 意见反馈：文字、联系电话和最多 3 张图片
 */
@Route(path = "/page/mine/feedback")
class FeedbackActivity : BaseActivity(), FeedbackContract.View {

    // The presenter is built with this activity as its view when the activity is constructed.
    private val presenter: FeedbackContract.Presenter = FeedbackPresenter(this)

    // The dialog is only built on the first showLoading.
    private val loadProgressDialog: LoadDialogFragment by lazy { DialogHelper.loadProgressDialog() }

    // The list sent on submit; its order matches the order of the thumbnails.
    private val images = ArrayList<ImgData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        TrackHelper.sendGaScreenView("意见反馈")
        StatusBarHelper.setTranslucent(this, true)
        // The status bar is translucent, so the content is pushed down by the bar's height to keep
        // it from drawing underneath.
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        headerCenterTxt.setText(R.string.feedback_title)
        goBackLayout.setOnClickListener { finish() }
        addImageView.setOnClickListener {
            // The permission is asked on every tap; if it is refused, nothing happens.
            PermissionHelper(this).requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
                if (granted) {
                    startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_IMAGE)
                }
            }
        }
        submitButton.setOnClickListener {
            val content = feedbackInputView.text.toString()
            // Only the text is required; the phone number may be empty.
            if (content.isBlank()) {
                ToastHelper.toast(R.string.feedback_empty)
            } else {
                presenter.commitFeedback(content, phoneInputView.text.toString(), images)
            }
        }
        // A picture passed at launch counts toward the limit like one picked by hand.
        intent.getStringExtra(BUNDLE_KEY_IMAGE)?.let { addImage(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests, and a cancelled picker, are ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK) return
        // The picked Uri is turned into a file path; if that gives null, no picture is added.
        data?.data?.let { BitmapDecoder.getPathFromUri(this, it) }?.let { addImage(it) }
    }

    private fun addImage(path: String) {
        images.add(ImgData(path))
        val size = DisplayUtils.dpToPx(this, 64f)
        val imageView = ImageView(this).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        // Inserts before the last child of imagesLayout, so that child stays at the end. With only
        // one child, childCount is 1 and the thumbnail goes in at index 0.
        imagesLayout.addView(imageView, imagesLayout.childCount - 1, LinearLayout.LayoutParams(size, size).apply { rightMargin = size / 8 })
        ImageLoader.load(path, imageView)
        // The third picture makes images.size 3 >= 3, which hides the add button so no more can be
        // picked.
        if (images.size >= MAX_IMAGES) addImageView.visibility = View.GONE
    }

    override fun showLoading() = loadProgressDialog.show(supportFragmentManager)

    override fun dismissLoading() = loadProgressDialog.dismiss()

    override fun feedbackSuccess() = finish()

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter once the activity is destroyed.
        presenter.onDestroy()
    }

    companion object {
        /** A picture the feedback starts with (a screenshot's path). */
        const val BUNDLE_KEY_IMAGE = "image"
        private const val REQUEST_PICK_IMAGE = 1
        private const val MAX_IMAGES = 3
    }
}
