package com.torletec.zhuozan.baby.mine.model

/**
 * The invitation summary: how many friends were invited, the Da coins earned by it, the friends,
 * and the page to share for inviting more.
 */
class InvitedGeneral(
        private val invitedNum: Int?,
        private val daCoinNum: Int?,
        private val friends: List<FriendInvited>?,
        private val shareUrl: String?) {

    fun invitedNum(): Int = invitedNum ?: 0

    fun daCoinNum(): Int = daCoinNum ?: 0

    fun friends(): List<FriendInvited> = friends ?: emptyList()

    fun shareUrl(): String = shareUrl ?: ""
}

/**
 * An invited friend: name, avatar, the day the invitation was taken and the coins it brought.
 */
data class FriendInvited(
        val name: String?,
        val headUrl: String?,
        val inviteTime: String?,
        val coinNum: Int?)
