package com.fenrivio.zhefan.api.result

//消息类
data class DataGetMessageList(
    var max_page: Int,
    var message: String,
    var page: Int,
    var page_size: Int,
    var total: Int,
    var user_messages: List<UserMessage>
)
