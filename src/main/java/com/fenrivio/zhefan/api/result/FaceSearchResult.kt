/*
 * Mutable data class pairing a message with a result_id and a Long expires value.
 */
package com.fenrivio.zhefan.api.result

data class FaceSearchResult(var message: String,
                            var result_id: String,//服务端返回的唯一标示
                            var expires: Long)//result_id的过期时间
