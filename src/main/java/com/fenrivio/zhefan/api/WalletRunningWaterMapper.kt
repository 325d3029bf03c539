/*
 * Returns the wallet transaction detail body when the reply is 200 or 201 and has a body.
 * Otherwise it throws a Throwable. For codes of 400 and above, the message comes from the JSON
 * error body. For other codes, it comes from the body's message or the HTTP reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DataGetWalletRunningWater
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 获取钱包流水明细
 */
object WalletRunningWaterMapper : Function<Response<DataGetWalletRunningWater>, DataGetWalletRunningWater> {
    override fun apply(it: Response<DataGetWalletRunningWater>): DataGetWalletRunningWater {
        if ((it.code()==200 || it.code()==201) && it.body()!=null) {
            return it.body()!!
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) throw Throwable(it.message())
                val gson= Gson()
                val error=gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java)
                if(error!=null && !TextUtils.isEmpty(error.message)) {
                    throw Throwable(error.message)
                }else {
                    throw Throwable(it.message())
                }
            }catch (exception: Exception) {
                throw Throwable(it.message())
            }

        }else {
            // For example, a 204 with a body throws that body's message, while a 200 with no body
            // throws the reason phrase.
            if(it.body()!=null) {
                throw Throwable(it.body()!!.message)
            }else {
                throw Throwable(it.message())
            }
        }
    }

}
