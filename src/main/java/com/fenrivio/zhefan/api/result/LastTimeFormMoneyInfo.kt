/*
 * Pairs a message with a cash flow statement that may be null.
 */
package com.fenrivio.zhefan.api.result

data class LastTimeFormMoneyInfo(
    val cash_flow_statement: CashFlowStatementInfo?,
    val message: String
)
