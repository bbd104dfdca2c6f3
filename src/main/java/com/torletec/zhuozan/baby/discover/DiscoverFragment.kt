/*
 * Hosts two child fragments in a ViewPager under a custom tab layout and keeps the tab and the
 * page in step in both directions. Pages can also be switched by event-bus messages and by the
 * action of the launching intent. Visibility hints and back presses are passed on to the children
 * through FragmentHandlerHelper.
 */
package com.torletec.zhuozan.baby.discover

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.BaseFragment
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.backhandler.FragmentHandler
import com.torletec.zhuozan.baby.business.util.backhandler.FragmentHandlerHelper
import com.torletec.zhuozan.baby.coinmall.CoinMallFragment
import com.torletec.zhuozan.baby.community.CommunityFragment
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import kotlinx.android.synthetic.main.fragment_discover.*

/**
 * The discover tab: the community and the coin mall under their sub-tabs. The "playground" event
 * shows the community, "switch_coin_mall" the mall; back goes back a page inside the mall first.
 */
class DiscoverFragment : BaseFragment(), FragmentHandler {

    // The page instances are created with this fragment. Index 0 is the community and index 1 the
    // mall; the tab titles and the hard-coded indices below depend on this order.
    private val pages = listOf<Fragment>(CommunityFragment(), CoinMallFragment())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_discover, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager is used because the pages are nested inside this fragment.
        discoverViewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int) = pages[position]

            override fun getCount() = pages.size
        }
        discoverTabLayout.setTabTitles(arrayListOf(getString(R.string.discover_community), getString(R.string.discover_coin_mall)))
        // The tab callback receives the tab index and uses it directly as the page index.
        discoverTabLayout.tabClickCallback = { discoverViewPager.currentItem = it }
        discoverViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                discoverTabLayout.getTabAt(position)?.select()
            }
        })
        // Both events select pages by fixed index, so reordering pages means updating these
        // numbers.
        DadaEventHelper.observe(this, "playground") { discoverViewPager.currentItem = 0 }
        DadaEventHelper.observe(this, "switch_coin_mall") { discoverViewPager.currentItem = 1 }
        // Opens straight onto the mall when the activity was started with the switch_coin_mall
        // action.
        if (activity?.intent?.action == "switch_coin_mall") discoverViewPager.currentItem = 1
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the view exists, in which case a null pager is passed on.
        FragmentHandlerHelper.handleChildFragmentVisible(isVisibleToUser, view?.findViewById(R.id.discoverViewPager))
    }

    // Whether the back press is consumed is decided by the child fragments, through the helper.
    override fun onBackPressed() = FragmentHandlerHelper.handleBackPress(childFragmentManager)
}
