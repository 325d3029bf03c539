/*
 * Fetches the current user's profile, caches it in the application and returns it. This needs a
 * 200 or 201 reply with a body. Error codes of 400 and above throw the JSON error message. Other
 * codes throw the body's message or the HTTP reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.result.UserInfoResult
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 获取用户信息
 */
object UserInfoMapper : Function<Response<UserInfoResult>, UserInfoResult> {
    override fun apply(it: Response<UserInfoResult>): UserInfoResult? {
        if ((it.code()==200 || it.code()==201) && it.body()!=null) {
            //保存获取到的用户信息
            ZheFanApplication.getInstance().userInfo=it.body()
            return it.body()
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
