/*
 * Returns the TaskDetailBean body of a Retrofit Response when the status is 201 or 200, and
 * otherwise throws a Throwable with the most specific message available. Error bodies on 400 and
 * above are parsed into ErrorResult, and a missing, empty or unparseable one falls back to the
 * HTTP status message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.TaskDetailBean
import retrofit2.Response

internal object TaskDetailMapper : io.reactivex.functions.Function<Response<TaskDetailBean>, TaskDetailBean?> {
    override fun apply(it: Response<TaskDetailBean>): TaskDetailBean? {
        // Only these two codes count as success; a 204, for instance, takes the else path and
        // throws.
        if (it.code() == 201 || it.code() == 200) {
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
                    throw Throwable(it.body()!!.message)
                }
            }


        }
    }
}
