/*
 * Applies a profile edit after the server accepts it. On a 200 or 201 reply, the constructor's
 * non-empty fields are copied into the cached application userInfo. The result is the server's
 * message or a fixed success text. Error replies become thrown Throwables, as in the other
 * response mappers here.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.ZheFanApplication
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 修改用户信息
 */
class ModifyUserInfoMapper(private val contactInfo:String?,
                           private val nickName:String?,
                           private val location:String?,
                           private val gender:Int): Function<Response<ServiceResultNoData>, String> {
    override fun apply(it: Response<ServiceResultNoData>): String? {
        // Unlike most mappers here, success does not require a body, and the cached profile is
        // updated even when the body is null.
        if (it.code()==200 || it.code()==201) {
            //更新已保存的用户信息
            val userInfo=ZheFanApplication.getInstance().userInfo
            // With no cached profile there is nothing to patch, and the success message is still
            // returned.
            if(userInfo!=null) {
                if(!TextUtils.isEmpty(contactInfo)) userInfo.contact_information=contactInfo
                if(!TextUtils.isEmpty(nickName)) userInfo.nickname=nickName
                if(!TextUtils.isEmpty(location)) userInfo.location=location
                // A negative gender means leave it unchanged; null or empty strings are also
                // skipped, so building with ("", "abc", null, -1) changes only nickname.
                if(gender>=0) userInfo.gender=gender
                ZheFanApplication.getInstance().userInfo=userInfo
            }
            if(it.body()!=null) {
                return it.body()!!.message
            }else {
                return "修改成功"
            }
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) throw Throwable(it.message())
                val gson= Gson()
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
