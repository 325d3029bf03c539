/*
 * Unwraps a Retrofit response to its UpDateBean body, or throws a Throwable explaining why it
 * could not. The error text comes from the error body's message, the body's message, or the HTTP
 * reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.UpDateBean

import io.reactivex.functions.Function

import retrofit2.Response

internal object VersionResponseMapper : Function<Response<UpDateBean>, UpDateBean> {
    override fun apply(it: Response<UpDateBean>): UpDateBean {

        when {
            // Unlike the account-stop mapper, a 200 or 201 with no body is treated as an error
            // here.
            it.code() == 200 || it.code() == 201 -> return if (it.body() != null)
                it.body()!!
            else
                throw Throwable(it.message())
            it.code() >= 400 -> try {
                if (it.errorBody() == null) {
                    throw Throwable(it.message())
                }
                val gson = Gson()

                val errorResult: ErrorResult? =
                    gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)

                // An empty error body parses to null, and an empty message also falls back to the
                // HTTP reason phrase.
                if (errorResult == null || TextUtils.isEmpty(errorResult.message))
                    throw Throwable(it.message())
                else
                    throw Throwable(errorResult.message)
            } catch (ex: Exception) {
                throw Throwable(it.message())
            }
            else -> {
                // Other codes, such as 204, throw with the body's message when a body exists.
                return if (it.body() != null)
                    throw Throwable(it.body()!!.message)
                else
                    throw Throwable(it.message())
            }

        }
    }

}
