/*
 * Shows the admission notice. onCreate asks the presenter for it, and the presenter answers
 * through setData or one of the error methods, which both show a toast. The OK button only closes
 * the screen.
 */
package com.torletec.zhuozan.baby.address.activity

import android.os.Bundle
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.address.model.AdmissionNotice
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_admission_notice.*

/**
 * 入学通知书：领取教材之后显示
 */
class AdmissionNoticeActivity : BaseActivity(), AdmissionNoticeContract.View {

    private val presenter: AdmissionNoticeContract.Presenter = AdmissionNoticePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admission_notice)
        // The status bar is made see-through, so the root is padded by its height to keep the
        // content below it.
        StatusBarHelper.setTranslucent(this, true)
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        okButton.setOnClickListener { finish() }
        presenter.getAdmissionNoticeData()
    }

    override fun setData(admissionNotice: AdmissionNotice?) {
        // A null notice leaves the layout's own texts, and a missing image url leaves the image
        // view untouched.
        admissionNotice ?: return
        titleTextView.text = admissionNotice.title
        contentTextView.text = admissionNotice.content
        admissionNotice.imageUrl?.let { ImageLoader.load(it, noticeImageView) }
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter's running work so it no longer calls this destroyed view.
        presenter.onDestroy()
    }
}
