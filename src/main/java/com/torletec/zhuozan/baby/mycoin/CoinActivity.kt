/*
 * Shows the Da coin balance and two pages: ways to earn coins, and the coin records. The presenter
 * loads the data once on open and answers through setCoinData. That method sets the balance,
 * stores it in the presenter and builds both pages. Record paging goes out through the
 * ItemClickEvent callbacks to the presenter and comes back through setMoreRecord. On finish, the
 * stored balance is returned to the caller as BUNDLE_COIN.
 */
package com.torletec.zhuozan.baby.mycoin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.mycoin.model.Coin
import com.torletec.zhuozan.baby.mycoin.model.CoinRecord
import com.torletec.zhuozan.baby.mycoin.model.ObtainCoin
import com.torletec.zhuozan.baby.mycoin.widgets.BaseAdapter
import com.torletec.zhuozan.baby.mycoin.widgets.CoinPageItemView
import com.torletec.zhuozan.baby.mycoin.widgets.CoinRecordItemView
import com.torletec.zhuozan.baby.mycoin.widgets.ItemClickEvent
import com.torletec.zhuozan.baby.mycoin.widgets.ObtainCoinAdapter
import com.torletec.zhuozan.baby.router.DadaRouterHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_coin.*

/**
 * 我的Da币：余额，赚取Da币的方式和Da币记录；返回时把余额交回 (BUNDLE_COIN)
 */
@Route(path = "/page/home/myCoin")
class CoinActivity : BaseActivity(), CoinContract.View, ItemClickEvent {

    private val presenter: CoinContract.Presenter = CoinPresenter(this)

    // Kept so that later record pages can be appended to the page already built; null until the
    // data arrives.
    private var recordItemView: CoinRecordItemView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin)
        TrackHelper.sendGaScreenView("我的Da币")
        StatusBarHelper.setTranslucent(this, true)
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        headerCenterTxt.setText(R.string.my_coin_title)
        goBackLayout.setOnClickListener { finish() }
        // Links the tabs to the pager; the titles appear once setCoinData sets an adapter.
        tabLayout.setupWithViewPager(viewPager)
        presenter.getCoinData()
    }

    override fun setCoinData(data: Coin?) {
        data ?: return
        exchangeView.setCount(data.coinNum)
        // Stored in the presenter so finish can return it; a null balance stores nothing.
        data.coinNum?.let { presenter.setCoinCurrent(it) }

        // The earn page is a single list without paging, so loadMore does nothing.
        val obtainView = object : CoinPageItemView<ObtainCoin>(this) {
            private val adapter = ObtainCoinAdapter(context, data.obtainCoins)

            override fun getAdapter(): BaseAdapter<ObtainCoin> = adapter

            override fun loadMore() {}
        }
        val recordView = CoinRecordItemView(this, data.records)
        recordItemView = recordView
        val pages = listOf(obtainView, recordView)
        // Both pages report their clicks and load-more requests to this activity.
        pages.forEach { it.onItemClickEvent = this }
        val titles = listOf(getString(R.string.my_coin_obtain), getString(R.string.my_coin_record))
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            // Each page object is its own view, so identity decides the match.
            override fun isViewFromObject(view: View, any: Any) = view == any

            override fun getPageTitle(position: Int) = titles[position]

            // The same two view instances are added and removed as the pager needs them; the pager
            // does not recreate them.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pages[position])
                return pages[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
    }

    override fun setMoreRecord(coinRecords: List<CoinRecord>?) {
        // Ignored when no data has arrived yet.
        recordItemView?.updateData(coinRecords)
    }

    override fun obtainCoinItemClick(obtainCoin: ObtainCoin) {
        // Items without a path do nothing.
        obtainCoin.path?.let { DadaRouterHelper.navigateTo(this, it) }
    }

    override fun loadMoreRecord() {
        presenter.loadMoreRecord()
    }

    override fun finish() {
        // Home shows the balance it gets back.
        presenter.getCoinCurrent()?.let {
            setResult(Activity.RESULT_OK, Intent().putExtra(CoinPresenter.BUNDLE_COIN, it))
        }
        super.finish()
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
