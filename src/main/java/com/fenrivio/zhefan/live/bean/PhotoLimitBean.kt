package com.fenrivio.zhefan.live.bean

/**
 * 代发图片数量设置
 *
 * @param count 默认2500  限制一口价上面传的数量
 * @param fee_percentage 默认400 给百分四
 */
data class PhotoLimitBean(
    val count: Int,
    val fee_percentage: Int
)
