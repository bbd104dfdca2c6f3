/*
 * Hosts a CoinMallFragment in this screen's contentLayout and passes on the incoming page_url.
 * Whatever title the fragment reports is shown in titleBar. Back presses go to the fragments first
 * and close the activity only if none handles them.
 */
package com.torletec.zhuozan.baby.coinmall

import android.os.Bundle
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.ActivityStyleHelper
import com.torletec.zhuozan.baby.business.util.backhandler.FragmentHandlerHelper
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_coin_mall.*

class CoinMallActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_mall)
        StatusBarHelper.setLightStatusBar(this, true)
        ActivityStyleHelper.setupStatusBar(this)
        // May be null when the launching intent has no page_url; it is passed to the fragment
        // unchanged.
        val pageUrl = intent.getStringExtra("page_url")

        val args = Bundle()
        args.putBoolean("needNewPage", false)
        args.putString("page_url", pageUrl)

        val coinMallFragment = CoinMallFragment()
        coinMallFragment.arguments = args
        // The fragment calls back with its page title, which applyTitle writes into the middle of
        // the title bar.
        coinMallFragment.titleCallback = this::applyTitle

        // commitAllowingStateLoss does not throw if state was already saved, but the fragment
        // change may then be lost when the activity is restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentLayout, coinMallFragment)
            .commitAllowingStateLoss()
    }

    fun applyTitle(title: String) {
        titleBar.setMiddleTitle(title)
    }

    override fun onBackPressed() {
        // Let the fragments consume the back press first
        if (!FragmentHandlerHelper.handleBackPress(this)) {
            super.onBackPressed()
        }
    }
}
