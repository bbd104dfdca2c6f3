/*
 * Defines the coin screen's contract: the view shows the coin summary and appends later pages of
 * coin records, while the presenter fetches both and holds a current coin value.
 */
package com.torletec.zhuozan.baby.mycoin

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.mycoin.model.Coin
import com.torletec.zhuozan.baby.mycoin.model.CoinRecord

interface CoinContract {

    interface View : BaseView {

        /**
         * 设置金币
         */
        fun setCoinData(data: Coin?)

        //加载更多
        fun setMoreRecord(coinRecords: List<CoinRecord>?)

    }

    interface Presenter : BasePresenter {

        fun getCoinData()

        fun getCoinCurrent(): Int?

        fun setCoinCurrent(coin: Int)

        fun loadMoreRecord()
    }
}
