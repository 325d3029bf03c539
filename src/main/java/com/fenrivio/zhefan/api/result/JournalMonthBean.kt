/*
 * JournalBean subtype for a date, with Long photo counts, an Int customer count, receipt and
 * purchase rate.
 */
package com.fenrivio.zhefan.api.result

data class JournalMonthBean(
    val date: String,
    val photo_count: Long,
    val rate_of_purchase: Double,
    val receipt: Double,
    val sold_photo_count: Long,
    val customer_count: Int
):JournalBean()
