/*
 * Converts a Retrofit login user-info response into a status string, or throws a Throwable that
 * carries the best available message. A 200 or 201 reply with a body is stored as the
 * application's userInfo and yields a fixed success text. Codes of 400 and above take their
 * message from the JSON error body. Every other reply throws the body's message or the HTTP reason
 * phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.result.UserInfoResult
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 登录时获取用户信息
 */
object LoginUserInfoMapper : Function<Response<UserInfoResult>, String> {
    override fun apply(it: Response<UserInfoResult>): String? {
        if ((it.code()==200 || it.code()==201) && it.body()!=null) {
            //保存获取到的用户信息
            if(it.body()==null) {
                throw Throwable("登录失败，请重新登录")
            }
            // The profile is cached application-wide here, so later reads of userInfo see the
            // logged-in user without a second request.
            ZheFanApplication.getInstance().userInfo=it.body()
            return "登录成功"
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) {
                    throw Throwable(it.message())
                }
                val gson=Gson()
                val error=gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java!!)
                if(error!=null && !TextUtils.isEmpty(error.message)) {
                    throw Throwable(error.message)
                }else {
                    throw Throwable(it.message())
                }
            }catch (exception : Exception) {
                throw Throwable(it.message())
            }
        }else {
            if(it.body()!=null) {
                throw Throwable(it.body()!!.message)
            }else {
                throw Throwable(it.message())
            }
        }
    }

}
