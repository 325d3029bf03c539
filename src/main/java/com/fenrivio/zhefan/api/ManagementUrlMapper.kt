/*
 * Turns a Retrofit Response carrying a ManagementUrlResult into its parsed body, or throws a
 * Throwable whose message is the best text available. Statuses 200 and 201 return the body, 400
 * and above try the server's JSON error body, and every other status throws the body's own
 * message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.ManagementUrlResult
import retrofit2.Response

internal object ManagementUrlMapper : io.reactivex.functions.Function<Response<ManagementUrlResult>, ManagementUrlResult?> {
    override fun apply(it: Response<ManagementUrlResult>): ManagementUrlResult? {
        if (it.code() == 200 || it.code() == 201) {
            return if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                it.body()
            }
        } else {

            // Any code from 400 upward, such as 404 or 500, reads the error body, since Retrofit
            // leaves body() null for unsuccessful responses.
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
                    // Only I/O or parse failures from reading the error body land here; the
                    // Throwables thrown above are not Exceptions, so they pass through unchanged.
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
