/*
 * Pairs a response message with its revenue details.
 */
package com.fenrivio.zhefan.api.result

data class TaskIncomeInfo(
    val message: String,
    val revenue: RevenueInfo
)
