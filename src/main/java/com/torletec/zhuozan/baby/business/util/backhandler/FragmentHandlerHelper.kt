/*
 * Offers a back press to the fragments of a FragmentManager before the activity handles it, and
 * passes pager visibility down to the current child page. One shared flag, set by
 * ignoreBackPressHandle, turns this routing off for every caller until it is reset.
 */
package com.torletec.zhuozan.baby.business.util.backhandler

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager

object FragmentHandlerHelper {
    private var ignoreBackPress = false

    fun ignoreBackPressHandle(ignore: Boolean) {
        ignoreBackPress = ignore
    }

    fun handleBackPress(fragmentManager: FragmentManager): Boolean {
        if (ignoreBackPress) return false
        val fragments = fragmentManager.fragments
        if (fragments != null) {
            var index = fragments.size
            // Walks the fragments from last to first. The first qualifying fragment that returns
            // true stops the search.
            while (--index >= 0) {
                if (isFragmentBackHandled(fragments[index])) {
                    return true
                }
            }
            // If no fragment consumed the press, one back-stack entry is popped. A false result
            // means the activity handles the press itself.
            if (fragmentManager.backStackEntryCount > 0) {
                fragmentManager.popBackStack()
                return true
            }
        }
        return false
    }

    fun handleBackPress(fragmentActivity: FragmentActivity): Boolean {
        return handleBackPress(fragmentActivity.supportFragmentManager)
    }

    fun isFragmentBackHandled(fragment: Fragment?): Boolean {
        // Both isVisible and userVisibleHint must hold. handleChildFragmentVisible sets this hint
        // for pager children.
        return (fragment != null && fragment.isVisible && fragment.userVisibleHint &&
                fragment is FragmentHandler && fragment.onBackPressed())
    }

    fun handleChildFragmentVisible(visibleToUser: Boolean, viewPager: ViewPager?) {
        if (viewPager == null) return
        val adapter = viewPager.adapter ?: return
        val index = viewPager.currentItem
        val visibleChild = when (adapter) {
            is FragmentPagerAdapter -> adapter.getItem(index)
            is FragmentStatePagerAdapter -> adapter.getItem(index)
            else -> null
        }
        if (visibleChild is FragmentHandler) {
            // Only FragmentHandler pages get the hint, which matches what isFragmentBackHandled
            // requires.
            visibleChild.userVisibleHint = visibleToUser
        }
    }

}
