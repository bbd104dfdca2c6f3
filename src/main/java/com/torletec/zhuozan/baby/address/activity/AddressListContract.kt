/*
 * Defines the two sides of the address list screen: the presenter loads and deletes addresses, and
 * the view receives the list or the result of a deletion.
 */
package com.torletec.zhuozan.baby.address.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.address.model.AddressItem

/**
 *@desc 地址列表契约接口
 */
interface AddressListContract {
    interface View : BaseView {
        /**
         * 地址列表数据
         * @param addressList 地址列表数据
         */
        fun setData(addressList: List<AddressItem>?)

        /**
         * 删除地址成功
         */
        fun delAddressSucc(pos: Int)

        /**
         * 删除地址失败
         */
        fun delAddressFailed(message: String = "删除异常!")
    }

    /**
     * The activity passes the adapter position to rmAddress and uses the position it gets back in
     * delAddressSucc to remove that row.
     */
    interface Presenter : BasePresenter {
        /**
         * 获取地址
         */
        fun getAddress()

        /**
         * 删除地址
         * @param addressId 地址Id
         */
        fun rmAddress(addressId: String, pos: Int)
    }
}
