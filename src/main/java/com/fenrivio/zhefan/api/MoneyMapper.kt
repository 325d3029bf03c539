/*
 * Checks a Retrofit Response of ServiceResultNoData and either returns its body or throws a
 * Throwable with a readable message. Success needs 200 or 201, codes from 400 upward have their
 * error body parsed, and anything in between throws the body's own message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import retrofit2.Response

internal object MoneyMapper : io.reactivex.functions.Function<Response<ServiceResultNoData>, ServiceResultNoData?> {
    override fun apply(it: Response<ServiceResultNoData>): ServiceResultNoData? {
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
                    val errorResult = gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)
                    if (null == errorResult || TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(it.message())
                    }
                    throw Throwable(errorResult.message)
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                // Reached for a status such as 202 or 302; with no body, the status message is
                // used instead.
                if (it.body() == null) {
                    throw Throwable(it.message())
                } else {
                    throw Throwable(it.body()!!.message)
                }
            }


        }
    }
}
