/*
 * Turns the Retrofit response of a photo update into the list of photo uuids the server returned,
 * or throws an ErrorCodeThrowable that carries the HTTP code. As an RxJava map step, a throw ends
 * the stream with that error. The when branches are tried in order: 200/201 success, 207 partial
 * result, any code of 400 or more, and then other codes with or without a body.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DeletePhotoResult
import io.reactivex.functions.Function
import retrofit2.Response

internal object UpdatePhotoStateMapper1 : Function<Response<DeletePhotoResult>, ArrayList<String>> {
    override fun apply(it: Response<DeletePhotoResult>): ArrayList<String> {
        when {
            (it.code() == 200 || it.code() == 201) -> {
                // A success with a null body or an empty photo list returns an empty list rather
                // than an error.
                val resultArr: ArrayList<String> = arrayListOf()
                if (it.body() != null && it.body()?.photos?.isNotEmpty() == true) {
                    it.body()?.photos?.forEach { p -> resultArr.add(p.uuid) }
                }
                return resultArr
            }
            // Partial result: report the uuids of the returned photos with the error
            it.code() == 207 -> {
                // The catch turns any exception raised while reading the body into an error that
                // holds only the code and the HTTP message.
                try {
                    if (it.body() != null && it.body()?.photos?.isNotEmpty() == true) {
                        val list: ArrayList<String> = arrayListOf()
                        it.body()?.photos?.forEach { i ->
                            list.add(i.uuid)
                        }
                        // The third argument carries the returned uuids; for example, photos a and
                        // b give code 207 with [a, b].
                        throw ErrorCodeThrowable(it.code(), it.message(), list)
                    } else {
                        throw ErrorCodeThrowable(it.code(), it.message())
                    }
                } catch (e: Exception) {
                    throw ErrorCodeThrowable(it.code(), it.message())
                }

            }
            // The error body is parsed as ErrorResult. Its message is used when it is not empty;
            // otherwise the HTTP reason phrase is used.
            it.code() >= 400 -> {
                try {
                    if (it.errorBody() != null) {
                        val gson = Gson()
                        // string() reads the raw error body. A failure while reading it or parsing
                        // the JSON lands in the catch below, which reports the HTTP message.
                        val errorResult = gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java)
                        if (errorResult != null && !TextUtils.isEmpty(errorResult.message)) {
                            throw ErrorCodeThrowable(it.code(), errorResult.message)
                        } else {
                            throw ErrorCodeThrowable(it.code(), it.message())
                        }
                    } else {
                        throw ErrorCodeThrowable(it.code(), it.message())
                    }
                } catch (e: Exception) {
                    throw ErrorCodeThrowable(it.code(), it.message())
                }

            }
            // Reached only for codes other than 200, 201 and 207 that are below 400, such as 204
            // or 302. The body's own message becomes the error text.
            it.body() != null -> {
                throw ErrorCodeThrowable(it.code(), it.body()?.message)
            }
            else -> {
                throw ErrorCodeThrowable(it.code(), it.message())
            }
        }
    }
}
