/*
 * Holds a wallet balance, income totals for several periods, a message and the remaining withdraw
 * count, all amounts as plain Int values.
 */
package com.fenrivio.zhefan.api.result

data class DataGetWalletInfo(
    var balance: Int,
    var income_of_all_period: Int,
    var income_of_the_day_before_yesterday: Int,
    var income_of_this_month: Int,
    var income_of_today: Int,
    var income_of_yesterday: Int,
    var message: String,
    var remaining_withdraw_count: Int
)
