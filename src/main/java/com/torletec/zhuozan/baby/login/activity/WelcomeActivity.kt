package com.torletec.zhuozan.baby.login.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.guide.widget.GuidePageView
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.Screen
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.activity_welcome.*

/**
 * The splash screen the app starts on: the server's splash picture when it has one for this
 * screen size, then (on a first run after the guide pages) the main screen.
 */
class WelcomeActivity : BaseActivity(), WelcomeContract.View {

    private val presenter: WelcomeContract.Presenter = WelcomePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        presenter.getScreen()
    }

    override fun canShowScreen(screen: Screen?) {
        // A late answer finds the guide pages in the splash screen's place: nothing to show it on.
        screen?.imageUrl?.takeIf { it.isNotBlank() }?.let { ImageLoader.load(this, it, splashImageView ?: return) }
    }

    /**
     * The main screen; on a first run the guide pages come first: a tap shows the next page, and
     * on the last one leads to the main screen.
     */
    override fun showNextPage() {
        val preference = PropertyPreference(this)
        if (preference.getHasShowGuidePage()) return showMainPage()
        setContentView(R.layout.activity_guide)
        val pages = listOf(R.mipmap.guide_page_1, R.mipmap.guide_page_2, R.mipmap.guide_page_3).map { GuidePageView(this).apply { setContentImage(it) } }
        guidePager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, any: Any) = view == any

            override fun instantiateItem(container: ViewGroup, position: Int) = pages[position].also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) = container.removeView(any as View)
        }
        guideIndicator.indicatorColors = listOf(R.color.main_green, R.color.colorAccent, R.color.red_dot)
        guideIndicator.setViewPager(guidePager)
        pages.forEach {
            it.setOnClickListener {
                if (guidePager.currentItem < pages.lastIndex) {
                    guidePager.currentItem++
                } else {
                    preference.setHasShowGuidePage(true)
                    preference.setNotFirstRun()
                    showMainPage()
                }
            }
        }
    }

    private fun showMainPage() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun showErrorMessage(message: String) = ToastHelper.toast(message)

    override fun showErrorMessageDialog(error: ApiResponseError) = ToastHelper.toast(error.message)

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }
}
