/*
 * Unwraps a Retrofit Response of PhotoTimeResult: a 200 or 201 with a non-null body is returned,
 * and every other path throws. Errors at 400 and above prefer the message parsed from the JSON
 * error body, falling back to the HTTP status message when that body is missing, empty or
 * unparseable.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.PhotoTimeResult
import retrofit2.Response

internal object PhotoPeriodMapper : io.reactivex.functions.Function<Response<PhotoTimeResult>, PhotoTimeResult?> {
    override fun apply(it: Response<PhotoTimeResult>): PhotoTimeResult? {
        if (it.code() == 200 || it.code() == 201) {
            // A success status with a null body, such as a 201 with no content, still counts as a
            // failure and throws the status message.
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
