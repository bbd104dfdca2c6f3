package com.torletec.zhuozan.baby.mycoin.model

/**
 * 我的Da币: the balance, the ways to earn coins and the first page of the coin record; [current]
 * is the record offset the next page starts from.
 */
data class Coin(
        val coinNum: Int?,
        val current: Int?,
        val obtainCoins: List<ObtainCoin>?,
        val records: List<CoinRecord>?)

/**
 * A further page of the coin record and the offset the page after it starts from.
 */
data class MoreCoinRecord(val offset: Int?, val records: List<CoinRecord>?)

/**
 * One entry of the coin record: what it was for, when, and the coins it added (negative when spent).
 */
data class CoinRecord(val desc: String?, val time: String?, val coinNum: Int?)

/**
 * A way to earn coins: its picture, the coins it gives, what to do, and the page that does it.
 */
data class ObtainCoin(val imageUrl: String, val totalCoin: String, val desc: String, val path: String?)
