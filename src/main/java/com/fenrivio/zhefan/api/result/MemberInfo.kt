package com.fenrivio.zhefan.api.result

/**
 * 成员信息
 */
data class MemberInfo(val uid: String, val uuid: String, val type: Int, val nickname: String, val mobile: String)
