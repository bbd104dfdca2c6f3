/*
 * Declares the view/presenter pair for the mine screen menu. The presenter is asked, with a
 * Context, to fetch the menu groups, and the view receives them as nested lists or is told of a
 * failure.
 */
package com.torletec.zhuozan.baby.mine

import android.content.Context
import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.mine.model.MenuItem

interface MineFragmentContract {

    interface View : BaseView {

        fun setMineMenuList(menuList: List<List<MenuItem>>)

        fun onGetMenuListFailed(t: Throwable?)
    }

    interface Presenter : BasePresenter {

        fun getMineMenuList(context: Context)
    }
}
