/*
 * Lets a successful bind response pass through an RxJava chain unchanged, and turns any other
 * response into a Throwable carrying the most specific message it can find.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson

import io.reactivex.functions.Function

import retrofit2.Response

internal object BindWeixinResponseCheck : Function<Response<ServiceResultNoData>, Response<ServiceResultNoData>> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<ServiceResultNoData>): Response<ServiceResultNoData> {
        // Success means status 200 or 201 with a non-null body.
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            //nothing
        } else {
            if (rsp.code() >= 400) {
                try {
                    val error = Gson().fromJson<ErrorResult>(rsp.errorBody()!!.string(), ErrorResult::class.java)
                    if (error == null || TextUtils.isEmpty(error.message))
                        throw Throwable(rsp.message())
                    else
                        throw Throwable(error.message)
                } catch (e: Exception) {
                    // The catch only takes Exception, so the Throwable thrown above escapes it;
                    // this fallback covers a null error body, an unreadable stream or unparsable
                    // JSON.
                    throw Throwable(rsp.message())
                }

            } else {
                if (rsp.body() == null) {
                    throw Throwable(rsp.message())
                }

                throw Throwable(rsp.body()!!.message)
            }
        }
        return rsp
    }
}
