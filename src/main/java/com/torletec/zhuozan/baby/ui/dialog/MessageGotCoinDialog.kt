/*
 * Shows a title, the coin count given to newInstance in large accent-colored text, and a confirm
 * button that only dismisses.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R

/**
 * Tells the child how many coins a message brought.
 */
class MessageGotCoinDialog : CardDialog() {

    override fun fillCard(card: LinearLayout) {
        card.addText(getString(R.string.message_got_coin_title), 18f)
        // For example, 5 shows "+5"; without arguments it shows "+0".
        card.addText("+${arguments?.getInt(KEY_COIN) ?: 0}", 36f, R.color.colorAccent)
        card.addButton(getString(R.string.confirm)) { dismiss() }
    }

    companion object {
        private const val KEY_COIN = "gotCoinNum"

        fun newInstance(gotCoinNum: Int) = MessageGotCoinDialog().apply {
            arguments = Bundle().apply { putInt(KEY_COIN, gotCoinNum) }
        }
    }
}
