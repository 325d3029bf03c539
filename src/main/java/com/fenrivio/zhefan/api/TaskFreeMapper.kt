/*
 * Unwraps a Retrofit Response of TaskFeeBean, returning the body for 200 or 201 and throwing a
 * Throwable for anything else. From 400 upward, the message parsed from the JSON error body is
 * preferred over the HTTP status message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.live.bean.TaskFeeBean
import retrofit2.Response

internal object TaskFreeMapper : io.reactivex.functions.Function<Response<TaskFeeBean>, TaskFeeBean?> {
    override fun apply(it: Response<TaskFeeBean>): TaskFeeBean? {
        if (it.code() == 200 || it.code() == 201) {
            return if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                // The return type is nullable, but every null-body path throws, so apply only ever
                // returns a non-null bean.
                it.body()
            }
        } else {

            if (it.code() >= 400) {
                try {

                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    }

                    val gson = Gson()
                    val errorResult = gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)
                    if (null == errorResult || TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(it.message())
                    }
                    throw Throwable(errorResult.message)
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() == null) {
                    throw Throwable(it.message())
                } else {
                    // Codes from 202 to 399 end here, and the body's message field becomes the
                    // Throwable message.
                    throw Throwable(it.body()!!.message)
                }
            }


        }
    }
}
