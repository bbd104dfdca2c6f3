/*
 * Callback pair for a tapped ObtainCoin item and a request to load more records.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import com.torletec.zhuozan.baby.mycoin.model.ObtainCoin

interface ItemClickEvent {
  fun obtainCoinItemClick(obtainCoin: ObtainCoin)
  fun loadMoreRecord()
}
