package com.torletec.zhuozan.baby.mine.activity

/**
 * A state of the invited-friends screen: what the invite button does and which views it shows.
 */
interface FriendListState {

    fun onInviteClick()

    fun changeViewState()
}
