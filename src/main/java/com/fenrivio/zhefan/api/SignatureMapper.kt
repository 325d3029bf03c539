/*
 * Maps a Retrofit Response of DataGetSignature to its body on 200 or 201, throwing a Throwable
 * otherwise. The error text comes from the parsed JSON error body for 400 and above, from the HTTP
 * status message as the fallback, and from the body's own message for other codes.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DataGetSignature
import retrofit2.Response

internal object SignatureMapper : io.reactivex.functions.Function<Response<DataGetSignature>, DataGetSignature?> {
    override fun apply(it: Response<DataGetSignature>): DataGetSignature? {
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

                    // A new Gson is built for each error response; only the error body needs
                    // manual parsing, because body() is already typed.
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
