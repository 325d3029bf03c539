package com.fenrivio.zhefan.api.result

//资金流水 json
data class CashFlowStatementInfo (
    val created_at: String,
    val token: String,//金额
    val created_at_desc: CreatedAtDescInfo?
)
