package com.torletec.zhuozan.baby.mycoin.widgets

import android.content.Context
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.mycoin.model.CoinRecord

/**
 * The coin record, one row per entry: what for, when, and the coins added or spent.
 */
class CoinRecordAdapter(context: Context, data: List<CoinRecord>?)
    : BaseAdapter<CoinRecord>(context, R.layout.item_coin_record, data) {

    override fun bindData(holder: ViewHolder, item: CoinRecord?) {
        item?.let {
            holder.getView<TextView>(R.id.descTextView).text = it.desc
            holder.getView<TextView>(R.id.timeTextView).text = it.time
            val coinNum = it.coinNum ?: 0
            holder.getView<TextView>(R.id.coinTextView).text = if (coinNum > 0) "+$coinNum" else coinNum.toString()
        }
    }
}
