/*
 * Converts a Retrofit Response of GetPhotoResult into its body, or throws. At 400 and above,
 * failures are raised as ErrorCodeThrowable, which carries the HTTP status code along with the
 * message, while codes between the success pair and 400 still throw a plain Throwable.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.GetPhotoResult
import retrofit2.Response

internal object PhotoCertificateMapper : io.reactivex.functions.Function<Response<GetPhotoResult>, GetPhotoResult?> {
    override fun apply(it: Response<GetPhotoResult>): GetPhotoResult? {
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
                        throw ErrorCodeThrowable(it.code(), it.message())
                    }

                    val gson = Gson()
                    val errorResult = gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)
                    if (null == errorResult || TextUtils.isEmpty(errorResult.message)) {
                        throw ErrorCodeThrowable(it.code(), it.message())
                    }
                    // For example, a 403 whose error body parses to an ErrorResult with a
                    // non-empty message becomes ErrorCodeThrowable(403, that message).
                    throw ErrorCodeThrowable(it.code(), errorResult.message)
                } catch (e: Exception) {
                    // Read or parse failures still keep the status code: a 500 with malformed JSON
                    // gives ErrorCodeThrowable(500, status message).
                    throw ErrorCodeThrowable(it.code(), it.message())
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
