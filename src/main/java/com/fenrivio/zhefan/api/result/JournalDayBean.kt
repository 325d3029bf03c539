/*
 * JournalBean subtype for one entry, giving numeric type and purpose codes with matching
 * description strings.
 */
package com.fenrivio.zhefan.api.result

data class JournalDayBean(
    val created_at: String,
    val amount: Double,
    val type: Int,
    val purpose_type: Int,
    val type_description: String,
    val purpose_type_description: String
):JournalBean()
