/*
 * Declares the view/presenter pair for reading and editing the user's profile. Each presenter
 * request is answered through a matching success or failure callback on the view.
 */
package com.torletec.zhuozan.baby.mine

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.framework.base.provider.model.UserInfo

interface UserInfoContract {

    /**
     * Unlike MineFragmentContract.View, this View does not extend BaseView, so it has only the
     * four callbacks declared here.
     */
    interface View {

        /**
         * 获取个人信息成功
         */
        fun setMyUserInfo(info: UserInfo)

        /**
         * 获取个人信息失败
         */
        fun getMyUserInfoFail(t: Throwable?)

        /**
         * 修改个人信息成功
         */
        fun changeUserInfoSucc()

        /**
         * 修改个人信息失败
         */
        fun changeUserInfoFail(t: Throwable?)
    }

    interface Presenter : BasePresenter {

        /**
         * 获取个人用户信息
         */
        fun getMyUserInfo()

        /**
         * 上传头像并修改用户信息
         * @param path 文件路径
         */
        fun uploadAndChangeAvatar(path: String)

        /**
         * 修改用户信息
         */
        fun changeUserInfo(userInfo: UserInfo)
    }
}
