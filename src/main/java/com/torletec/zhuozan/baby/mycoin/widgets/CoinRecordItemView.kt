/*
 * Lists coin records with paging, starting from the given data, with a footer and an empty view
 * attached to the adapter. New pages arrive through updateData, and reaching the end of the list
 * asks onItemClickEvent to load more records.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import android.annotation.SuppressLint
import android.content.Context
import com.torletec.zhuozan.baby.mycoin.model.CoinRecord

@SuppressLint("ViewConstructor")
class CoinRecordItemView(internal val context: Context, data : List<CoinRecord>?)
    : CoinPageItemView<CoinRecord>(context) {

    companion object {
        /**
         * A batch smaller than this means the server has no further page.
         */
        private const val EACH_PAGE_COUNT = 20
    }

    private val coinRecordEmptyView = CoinRecordEmptyView(context)

    private val adapter = CoinRecordAdapter(context,data).apply {
        footerView = CoinFooterView(context)
        emptyView = coinRecordEmptyView
        if (data != null) {
            // A first batch of, for example, 15 records is under 20, so the footer is marked
            // finished at once.
            setFooterViewFinished(data.size < EACH_PAGE_COUNT)
        }
    }

    init {
        addEmptyView()
    }

    private fun addEmptyView() {
        addView(coinRecordEmptyView)
    }

    override fun getAdapter(): BaseAdapter<CoinRecord> {
        return adapter
    }

    override fun loadMore() {
        onItemClickEvent?.loadMoreRecord()
    }

    fun updateData(newData :List<CoinRecord>?){
        // A null or empty batch adds no data and only ends paging through the footer.
        if(newData == null || newData.isEmpty()){
            adapter.setFooterViewFinished(true)
            adapter.forceChangeFooterViewFinished()
        }else if(newData.size < EACH_PAGE_COUNT) {
            adapter.setFooterViewFinished(true)
            adapter.updateData(newData)
        }else{
            adapter.updateData(newData)
        }
    }
}
