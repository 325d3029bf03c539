/*
 * Extracts a fresh JWT from a token refresh response, stores it on the ZheFanApplication instance
 * and returns it. Any failure throws a Throwable with a fixed token-failure text, unless the
 * server's error body supplies its own message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.result.JwtResult
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 获取Jwt token
 */
object RefreshJwtMapper : Function<Response<JwtResult>, String> {
    override fun apply(response: Response<JwtResult>): String =
        if ((response.code() == 200 || response.code() == 201) && response.body() != null
            && !TextUtils.isEmpty(response.body()!!.jwt)){
            // The token is set before returning, so later readers of the application's token see
            // the new value.
            ZheFanApplication.getInstance().token = response.body()!!.jwt
            SharedPreferenceUtils.get("tokenTime", System.currentTimeMillis())
            // The non-empty check above makes this !! succeed.
            response.body()!!.jwt!!
        }else{
            if (response.code() >= 400) {
                try {
                    if (response.errorBody() == null) {
                        throw Throwable("获取token失败")
                    }
                    val gson = Gson()
                    val errorResult: ErrorResult? = gson.fromJson(response.errorBody()!!.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)){
                        throw Throwable(errorResult.message)
                    }
                    throw Throwable("获取token失败")
                } catch (e: Exception){
                    throw Throwable("获取token失败")
                }
            }
            // Codes below 400 without a usable jwt end here, for example a 200 with an empty jwt.
            throw Throwable("获取token失败")
        }
}
