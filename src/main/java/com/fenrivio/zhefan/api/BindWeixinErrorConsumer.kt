/*
 * Accepts an RxJava stream's throwable and returns without acting on it.
 */
package com.fenrivio.zhefan.api

import io.reactivex.functions.Consumer

internal object BindWeixinErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
    }
}
