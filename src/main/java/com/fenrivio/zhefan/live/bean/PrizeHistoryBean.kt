package com.fenrivio.zhefan.live.bean

/**
 * 直播中奖历史
 */
class PrizeHistoryBean {

    /**
     * 中奖数组
     */
    var prize : ArrayList<Int>? = null
}
