/*
 * Turns a Retrofit Response of DataGetSubEventList into its body or into a thrown Throwable. Only
 * 200 and 201 with a body succeed; codes from 400 up read the JSON error body for a message, and
 * any other status throws the body's message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DataGetSubEventList
import retrofit2.Response

internal object SubEventListMapper : io.reactivex.functions.Function<Response<DataGetSubEventList>, DataGetSubEventList?> {
    override fun apply(it: Response<DataGetSubEventList>): DataGetSubEventList? {
        if (it.code() == 200 || it.code() == 201) {
            return if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                it.body()
            }
        } else {

            if (it.code() >= 400) {
                try {

                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    }

                    val gson = Gson()
                    val errorResult = gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)
                    // For example, a 422 whose error body parses but has an empty message throws
                    // the status message instead.
                    if (null == errorResult || TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(it.message())
                    }
                    throw Throwable(errorResult.message)
                } catch (e: Exception) {
                    // Reached when reading or parsing the error body fails, for example when a 502
                    // returns text that is not JSON.
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() == null) {
                    throw Throwable(it.message())
                } else {
                    throw Throwable(it.body()!!.message)
                }
            }


        }
    }
}
