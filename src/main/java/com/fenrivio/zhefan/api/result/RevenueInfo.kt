/*
 * Pairs an amount held as a Long with a read-only list of MembersInfo entries.
 */
package com.fenrivio.zhefan.api.result

data class RevenueInfo(
    val amount: Long,
    val members: List<MembersInfo>
)
