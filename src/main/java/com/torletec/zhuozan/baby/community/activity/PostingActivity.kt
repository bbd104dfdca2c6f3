/*
 * Collects a title, optional text and pictures picked from the gallery, and hands PostingPresenter
 * a copy of the picked list when sending. The send button stays disabled while a send is in
 * flight, and postingFailed enables it again. On success the screen sets RESULT_OK and closes, and
 * CommunityFragment reloads its feed on that result.
 */
package com.torletec.zhuozan.baby.community.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.BitmapDecoder
import com.torletec.zhuozan.baby.community.widget.ImgAdapter
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_posting.*

/**
 * A new post: a title, a text and up to nine pictures from the gallery. RESULT_OK once posted.
 */
class PostingActivity : BaseActivity(), PostingContract.View {

    private val presenter: PostingContract.Presenter = PostingPresenter(this)
    // Passed to ImgAdapter below. After each add, the activity tells the adapter with
    // notifyItemInserted.
    private val images = ArrayList<PostingPresenter.ImgData>()
    // Created on first use, so the dialog is built only once a send starts.
    private val loadingDialog by lazy { DialogHelper.loadProgressDialog(getString(R.string.posting_sending), false) }
    private lateinit var adapter: ImgAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posting)
        postingBackView.setOnClickListener { finish() }
        adapter = ImgAdapter(this, images)
        adapter.deleteListener = object : ImgAdapter.DeleteListener {
            override fun onDelete(pos: Int) {
                // A deletion brings the count back under MAX_IMAGES, so the picker is enabled
                // again after selectDisable.
                imgPickerLayout.selectEnable()
            }
        }
        postingImgRecyclerView.layoutManager = GridLayoutManager(this, 3)
        postingImgRecyclerView.adapter = adapter
        imgPickerLayout.setOnClickListener {
            // Besides the picker being disabled, the click itself does nothing once MAX_IMAGES
            // pictures are picked.
            if (images.size < MAX_IMAGES) {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK)
            }
        }
        postingSendView.setOnClickListener {
            // Only the title is required, and a title of only whitespace counts as empty. The
            // content may be null or empty.
            val title = postingTitleView.text?.toString().orEmpty().trim()
            if (title.isEmpty()) {
                ToastHelper.toast(R.string.posting_title_empty)
            } else {
                // Disabled before the request so that repeated taps cannot start several posts.
                postingSendView.isEnabled = false
                // A copy is passed so that later picks or deletions cannot change the list the
                // upload is going through.
                presenter.posting(title, postingContentView.text?.toString(), ArrayList(images))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && uri != null) {
            // A picture whose file path cannot be resolved from its URI is dropped without a
            // message, because the upload needs a file path.
            BitmapDecoder.getPathFromUri(this, uri)?.let { path ->
                images.add(PostingPresenter.ImgData(uri, path))
                adapter.notifyItemInserted(images.size - 1)
                // For example, the ninth pick makes the size 9, which is >= MAX_IMAGES, so the
                // picker is disabled.
                if (images.size >= MAX_IMAGES) imgPickerLayout.selectDisable()
            }
        }
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) loadingDialog.show(supportFragmentManager) else loadingDialog.dismiss()
    }

    override fun postingSuccess() {
        ToastHelper.toast(R.string.posting_success)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun postingFailed() {
        postingSendView.isEnabled = true
    }

    override fun showErrorMessage(message: String) {
        // An empty message, which the presenter passes when a failure has no text, shows no toast.
        if (message.isNotEmpty()) ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    companion object {
        private const val REQUEST_PICK = 0x2304
        private const val MAX_IMAGES = 9
    }
}
