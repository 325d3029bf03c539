/*
 * Accepts the user info result of the bind call and returns without acting on it.
 */
package com.fenrivio.zhefan.api

import com.fenrivio.zhefan.api.result.UserInfoResult

import io.reactivex.functions.Consumer

internal object BindWeixinResultConsumer : Consumer<UserInfoResult> {
    @Throws(Exception::class)
    override fun accept(result: UserInfoResult) {

    }
}
