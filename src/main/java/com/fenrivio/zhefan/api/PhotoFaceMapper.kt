/*
 * Resolves a Retrofit Response of PhotoFaceListResult to its body on 200 or 201, and otherwise
 * throws a Throwable. From 400 upward the message is the parsed error body's message, with the
 * HTTP status message as the fallback; below 400 it is the body's message field.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.PhotoFaceListResult
import retrofit2.Response

internal object PhotoFaceMapper : io.reactivex.functions.Function<Response<PhotoFaceListResult>, PhotoFaceListResult?> {
    override fun apply(it: Response<PhotoFaceListResult>): PhotoFaceListResult? {
        if (it.code() == 200 || it.code() == 201) {
            return if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                it.body()
            }
        } else {

            if (it.code() >= 400) {
                try {

                    // This null check guards the !! below, and a missing error body falls straight
                    // back to the status message.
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
