/*
 * Binds each invited friend to one row of item_invited_friend through FriendHolder. It loads the
 * avatar as a circle and fills in the name, the invite time and the coin text. The list passed in
 * is kept by reference, so later changes to it show only after the adapter is notified.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.mine.model.FriendInvited
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

/**
 * The invited friends, one row each: avatar, name, the day of the invitation and the coins earned.
 */
class FriendListAdapter(private val context: Context, private val friends: ArrayList<FriendInvited>)
    : RecyclerView.Adapter<FriendListAdapter.FriendHolder>() {

    /**
     * Built once and shared by every row.
     */
    private val avatarOptions = ImageOptions.Builder()
            .placeholder(R.mipmap.default_head)
            .circleCrop(true)
            .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FriendHolder(LayoutInflater.from(context).inflate(R.layout.item_invited_friend, parent, false))

    override fun getItemCount() = friends.size

    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        val friend = friends[position]
        // A missing avatar url is passed to the loader as an empty string.
        ImageLoader.load(context, friend.headUrl ?: "", holder.avatarView, avatarOptions)
        holder.nameView.text = friend.name
        holder.timeView.text = friend.inviteTime
        // A missing coin count is formatted as 0.
        holder.coinView.text = context.getString(R.string.my_invited_coin, friend.coinNum ?: 0)
    }

    /**
     * Looks up the four row views once per holder, not on every bind.
     */
    class FriendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: AppCompatImageView = itemView.findViewById(R.id.avatarView)
        val nameView: AppCompatTextView = itemView.findViewById(R.id.nameTextView)
        val timeView: AppCompatTextView = itemView.findViewById(R.id.timeTextView)
        val coinView: AppCompatTextView = itemView.findViewById(R.id.coinTextView)
    }
}
