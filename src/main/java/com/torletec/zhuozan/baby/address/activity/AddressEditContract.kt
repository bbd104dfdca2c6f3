package com.torletec.zhuozan.baby.address.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

/**
 * Adding a new address or changing an existing one.
 */
interface AddressEditContract {

    interface View : BaseView {

        /**
         * @param id the id of the new address
         */
        fun saveSuccess(id: String?)

        fun updateSuccess()
    }

    interface Presenter : BasePresenter {

        fun add(name: String, phone: String, address: String)

        fun update(addressId: String, name: String, phone: String, address: String)
    }
}
