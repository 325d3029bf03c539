/*
 * Returns the user's wallet account body from a successful reply and throws a Throwable for every
 * other reply. Success means code 200 or 201 with a non-null body. Replies of 400 and above use
 * the error body's message. All others use the body's message or the HTTP reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DataGetWalletInfo
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 获取用户的钱包账户信息
 */
object WalletInfoMapper : Function<Response<DataGetWalletInfo>, DataGetWalletInfo> {
    override fun apply(it: Response<DataGetWalletInfo>): DataGetWalletInfo {
        if ((it.code()==200 || it.code()==201) && it.body()!=null) {
            return it.body()!!
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) throw Throwable(it.message())
                val gson= Gson()
                // The OkHttp error body can be read only once, so its text is taken a single time
                // and passed straight to Gson.
                val error=gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java)
                // Gson yields null for an empty error body, and the null check sends that case to
                // the reason-phrase fallback.
                if(error!=null && !TextUtils.isEmpty(error.message)) {
                    throw Throwable(error.message)
                }else {
                    throw Throwable(it.message())
                }
            }catch (exception: Exception) {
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
