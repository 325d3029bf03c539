/*
 * Maps a Retrofit Response of DataGetMessageList to its body or to a thrown Throwable. Success
 * means status 200 or 201 with a non-null body, and everything else ends in a throw, so the
 * nullable return type never yields null.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DataGetMessageList
import retrofit2.Response

internal object MessageListMapper : io.reactivex.functions.Function<Response<DataGetMessageList>, DataGetMessageList?> {
    override fun apply(it: Response<DataGetMessageList>): DataGetMessageList? {
        if (it.code() == 200 || it.code() == 201) {
            return if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                it.body()
            }
        } else {

            if (it.code() >= 400) {
                try {

                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    }

                    val gson = Gson()
                    // string() reads the whole error body and closes it, so it can be read only
                    // once.
                    val errorResult = gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)
                    if (null == errorResult || TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(it.message())
                    }
                    throw Throwable(errorResult.message)
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                // Codes below 400 other than 200 and 201, such as 204 or 304, land here and throw
                // the body's message, or the status message when there is no body.
                if (it.body() == null) {
                    throw Throwable(it.message())
                } else {
                    throw Throwable(it.body()!!.message)
                }
            }


        }
    }
}
