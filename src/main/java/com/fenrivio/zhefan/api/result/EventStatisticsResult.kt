package com.fenrivio.zhefan.api.result

/**
 * All money is in yuan. receipt is a Double, while receipt_per_order and receipt_per_customer are
 * Longs and hold whole yuan only. message defaults to null, so a response without it still builds.
 */
data class EventStatisticsResult(
    val message: String? = null,
    val receipt: Double,//总收款,单位:元
    val photo_count: Long,//所有照片数（合格照片（包括售出和未售出的））
    val sold_photo_count: Long,    //售出照片数
    val customer_count: Long,    //客户数量
    val scan_count: Long,    //扫码次数
    val payment_count: Long,    //总订单数
    val paid_customer_count: Long,//付款客户数
    val customer_purchase_rate: Double,    //客户购买照片比率
    val photo_purchase_rate: Double,    //照片购买比率
    val receipt_per_thousand_photos: Double,//千拍收益价,单位:元
    val receipt_per_order: Long,    //单价订单收益单价,单位:元
    val receipt_per_customer: Long,//客单价,单位:元
)
