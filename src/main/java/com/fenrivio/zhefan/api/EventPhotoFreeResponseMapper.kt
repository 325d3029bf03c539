/*
 * Returns the body of a successful photo-free response and converts every other response into a
 * Throwable for the RxJava error path.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson

import io.reactivex.functions.Function

import retrofit2.Response

internal object EventPhotoFreeResponseMapper : Function<Response<ServiceResultNoData>, ServiceResultNoData> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<ServiceResultNoData>): ServiceResultNoData {
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            // Status 201 is accepted the same as 200; any other 2xx is treated as failure.
            return rsp.body()!!
        } else {

            if (rsp.code() >= 400) {

                try {

                    // Example: a 404 whose error JSON has message "x" throws "x"; with an empty
                    // message it throws the reason phrase.
                    val error = Gson().fromJson<ErrorResult>(rsp.errorBody()!!.string(), ErrorResult::class.java)

                    if (error == null || TextUtils.isEmpty(error.message))
                        throw Throwable(rsp.message())
                    else
                        throw Throwable(error.message)
                } catch (e: Exception) {
                    throw Throwable(rsp.message())
                }

            } else {

                if (rsp.body() == null) {
                    throw Throwable(rsp.message())
                }

                throw Throwable(rsp.body()!!.message)
            }
        }
    }
}
