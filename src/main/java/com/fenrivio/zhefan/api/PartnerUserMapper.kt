/*
 * Returns another user's profile from a Retrofit response, or throws when the reply can't be used.
 * A 200 or 201 must carry a body, or else the HTTP reason phrase is thrown. Codes of 400 and above
 * read a message from the JSON error body. Other codes throw the body's message if there is one.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.PartnerUserResult
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 查询其他用户信息
 */
object PartnerUserMapper : Function<Response<PartnerUserResult>, PartnerUserResult> {
    override fun apply(it: Response<PartnerUserResult>): PartnerUserResult {
        if ((it.code()==201 || it.code()==200)) {
            if(it.body()!=null) {
                return it.body()!!
            }else {
                throw Throwable(it.message())
            }
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) throw Throwable(it.message())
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
