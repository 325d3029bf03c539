package com.fenrivio.zhefan.api.result

/**
 * 剧组底成员信息
 * @param photo_count Long 底片数量
 * @param revenue Double 总计收入
 * @param percentage Double 底片占比
 * @param member MemberInfo 成员信息
 */
data class MembersInfo(
        val photo_count:Long,
        val revenue:Double,
        val percentage:Double,
        val member: MemberInfo
)
