/*
 * Opens an online customer-service chat through the IMChatManager SDK, with one shared progress
 * dialog shown until peers arrive or a step fails. startChat sets the server addresses, derives a
 * name and id from the logged-in account or a dated guest label, initialises the SDK and registers
 * an init listener. On success, fetchPeers loads the peer list and either lets the user pick a
 * peer or opens ChatActivity directly. The context given to startChat must be an
 * AppCompatActivity.
 */
package com.torletec.zhuozan.baby.customer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.m7.imkfsdk.chat.ChatActivity
import com.m7.imkfsdk.chat.PeerDialog
import com.m7.imkfsdk.a_2
import com.moor.imkf.GetPeersListener
import com.moor.imkf.IMChatManager
import com.moor.imkf.InitListener
import com.moor.imkf.model.entity.Peer

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

object CustomerServiceHelper {

    /**
     * Created on first use and then held by this object, so every show and dismiss acts on the
     * same fragment.
     */
    private val progressDialog: LoadDialogFragment by lazy { DialogHelper.loadProgressDialog() }

    fun startChat(context: Context) {
        progressDialog.show((context as AppCompatActivity).supportFragmentManager)
        IMChatManager.getInstance().setHttpIp("http://203.0.113.9:9910/sdkChat")
        IMChatManager.getInstance().setTcpIpAndPort("203.0.113.9", 8136)


        val deviceId: String
        val name: String
        val token = AccountManagerImpl.getToken()
        // A non-empty token counts as logged in; otherwise the user is treated as a guest.
        if (!TextUtils.isEmpty(token)) {
            val userInfo = AccountManagerImpl.getAccountUserInfo()
            // Falls back to "0" when no phone number is known
            deviceId = userInfo?.phone?.plus(AccountManagerImpl.getDeviceId()) ?: "0"
            // Missing user info or a missing name gives an empty name.
            name = "${AccountManagerImpl.getAccountUserInfo()?.name ?: ""}"
        } else {
            // The guest label embeds today's date as year, month and day digits with no
            // separators.
            val dateFormat = SimpleDateFormat("yyyyMMdd")
            val date = dateFormat.format(Date(System.currentTimeMillis()))
            deviceId = AccountManagerImpl.getDeviceId()
            name = String.format(context.getString(R.string.guest), date)
        }

        a_2.a(CommonHelper.context as? Application)
        a_2.a()

        a_2.a(AccountManagerImpl.getAccountUserInfo()?.headUrl)
        IMChatManager.getInstance().init(CommonHelper.context,
                "com.torletec.zhuozan.dadababy.KEFU_NEW_MSG",
                "YOUR_KEFU_ACCESS_ID", name, deviceId)


        // This listener's callbacks decide where the progress dialog closes: here on failure, or
        // in fetchPeers after a successful init.
        IMChatManager.getInstance().setOnInitListener(object : InitListener {

            override fun oninitSuccess() {
                fetchPeers(context)
            }

            override fun onInitFailed() {
                Toast.makeText(context, context.getString(R.string.qm_init_fail), Toast.LENGTH_SHORT).show()
                progressDialog.dismiss()
            }
        })

    }


    private fun fetchPeers(context: Context) {
        IMChatManager.getInstance().getPeers(object : GetPeersListener {
            override fun onSuccess(peers: MutableList<Peer>) {
                // Dismissed before branching, so the dialog closes whichever way the peer list
                // goes.
                progressDialog.dismiss()
                peers.run {
                    // With several peers, PeerDialog receives the list under "Peers" with type
                    // "init". With exactly one peer, the chat opens with that peer's id. With an
                    // empty list, it opens with an empty id.
                    if (this.size > 1) {
                        val dialog = PeerDialog()
                        val bundle = Bundle()
                        bundle.putSerializable("Peers", peers as Serializable)
                        bundle.putString("type", "init")
                        dialog.arguments = bundle
                        dialog.show((context as Activity).fragmentManager, "")
                    } else if (this.size == 1) {
                        val peer = peers[0].id
                        startChatActivity(context, peer)
                    } else {
                        "".let {
                            startChatActivity(context, it)
                        }
                    }

                }
            }

            override fun onFailed() {
                Toast.makeText(context, context.getString(R.string.qm_fetch_peers_fail), Toast.LENGTH_SHORT).show()
                progressDialog.dismiss()
            }
        })
    }

    /**
     * Passes the peer id under the "PeerId" extra, then records a screen view through TrackHelper
     * once the activity has been started.
     */
    private fun startChatActivity(context: Context, peerId: String) {
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtra("type", "peedId")
        intent.putExtra("PeerId", peerId)
        context.startActivity(intent)
        TrackHelper.sendGaScreenView("在线客服")
    }
}
