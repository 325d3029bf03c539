/*
 * Turns the response to an SMS code request for modifying a user into a message string. A 200 or
 * 201 returns the body's message, or fixed success text when there is no body. Codes of 400 or
 * more throw with the error body's non-empty message, or else with the HTTP reason phrase. All
 * other codes throw with the HTTP message and never look at the body.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

private object UserSmsForModifyUserMapper : Function<Response<ServiceResultNoData>, String> {
    override fun apply(it: Response<ServiceResultNoData>): String {
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                return it.body()!!.message
            } else {
                // Without a body, the success case still returns this fixed text instead of
                // failing.
                return "验证码发送成功"
            }
        } else if (it.code() >= 400) {
            try {
                if (it.errorBody() != null) {
                    val gson = Gson()
                    // Read or parse errors here go to the catch, which uses the HTTP message.
                    val errorResult = gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(errorResult.message)
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    throw Throwable(it.message())
                }
            } catch (e: Exception) {
                throw Throwable(it.message())
            }

        } else {
            throw Throwable(it.message())
        }
    }
}
