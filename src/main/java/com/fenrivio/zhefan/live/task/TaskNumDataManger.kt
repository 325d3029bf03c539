/*
 * Holds the split shares as process-wide mutable state; refresh recomputes platformNum and ownNum
 * from the other fields, and clean resets every field to zero.
 */
package com.fenrivio.zhefan.live.task

import java.util.HashMap

/**
 * 份数 百分比
 *
 */
object TaskNumDataManger {

    /**
    平台拆分份数
     */
    var platformNum: Int = 0
    /**
    平台前最少拆分份数
     */
    var leastPlatformNum: Int = 0
    /**
    追加平台拆分份数
     */
    var addPlatformNum: Int = 0
    /**
    摄像师拆分份数
     */
    var photographerNum: Int = 0
    /**
    自己拆分份数
     */
    var ownNum: Int = 0
    /**
    受益人拆分份数
     */
    var beneficiary = HashMap<String?, Int>()

    /**
     * ownNum gets what remains of 10000: with least 500, added 200, photographer 1000 and
     * beneficiaries 300 and 200, platformNum becomes 700 and ownNum 7800.
     */
    fun refresh() {
        var all = 0
        for ((_, values) in beneficiary) {
            all += values
        }
        platformNum = leastPlatformNum + addPlatformNum
        ownNum = 10000 - platformNum - photographerNum - all
    }

    fun clean() {

        platformNum = 0

        photographerNum = 0

        beneficiary.clear()

        ownNum = 0

        leastPlatformNum = 0

        addPlatformNum = 0

    }

    /**
    * 根据平台部分份数来设置追加平台拆分份数
    */
    fun setUpDataPlatForNum(platformNum: Int) {
        // Needs leastPlatformNum set first, and refresh afterwards to update platformNum.
        this.addPlatformNum = platformNum - leastPlatformNum
    }

}
