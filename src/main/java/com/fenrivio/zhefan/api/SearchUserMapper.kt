/*
 * Unwraps an account search response into its SearchUserResult. Any status other than 200 or 201
 * throws a Throwable with the server's or the HTTP message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.SearchUserResult
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 搜索账号
 */
object SearchUserMapper : Function<Response<SearchUserResult>, SearchUserResult> {
    override fun apply(response: Response<SearchUserResult>): SearchUserResult =
        if (response.code() != 201 && response.code() != 200){
            if (response.code() >= 400) {
                try {
                    if (response.errorBody() == null) {
                        throw Throwable(response.message())
                    }
                    val gson = Gson()
                    val errorResult: ErrorResult? = gson.fromJson(response.errorBody()!!.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)){
                        throw Throwable(errorResult.message)
                    }
                    throw Throwable(response.message())
                } catch (e: Exception){
                    throw Throwable(response.message())
                }
            }
            // Reached only for codes below 400 other than 200 and 201, such as 204 or 304.
            if (response.body() == null){
                throw Throwable(response.message())
            }
            val result = response.body()!!
            throw Throwable(result.message)
        }else{
            // A 200 or 201 without a body still fails, using the HTTP message as its text.
            if (response.body() == null){
                throw Throwable(response.message())
            }
            response.body()!!
        }
}
