package com.fenrivio.zhefan.api.result

//分割int 时间
data class CreatedAtDescInfo (
    val timestamp:Long,
    val year: Int,
    val month: Int,
    val day: Int
)
