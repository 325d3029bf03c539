/*
 * Keeps a short list of recent photo prices in shared preferences, read and rewritten as JSON
 * under one key on each accept; the price comes from the request given at construction.
 */
package com.fenrivio.zhefan.api

import com.google.gson.Gson
import com.fenrivio.zhefan.api.request.CreateEventRequest
import com.fenrivio.zhefan.live.bean.PrizeHistoryBean
import com.fenrivio.zhefan.utils.SharedPreferenceUtils

import io.reactivex.functions.Consumer

import java.util.ArrayList

import org.json.JSONException

internal class PrizeHistoryConsumer(private val createEventRequest: CreateEventRequest) : Consumer<String> {
    @Throws(Exception::class)
    override fun accept(s: String) {
        var bean: PrizeHistoryBean? = null
        val prizeHistoryStr = SharedPreferenceUtils.getString("prizeHistory", "")

        if (prizeHistoryStr != null && prizeHistoryStr.isNotEmpty()) {
            try {
                bean = Gson().fromJson(prizeHistoryStr, PrizeHistoryBean::class.java)
            } catch (ignored: JSONException) {
            }

        }
        // Nothing stored yields a fresh bean with an empty price list.
        if (bean == null) {
            bean = PrizeHistoryBean()
            bean.prize = ArrayList()
        }
        // Keep the most recent prices first, dropping the oldest once four are stored
        if (!bean.prize!!.contains(createEventRequest.photo_price)) {
            // A price already in the list is left where it is. Example: [a, b, c, d] plus e
            // becomes [e, a, b, c].
            if (bean.prize!!.size >= 4) {
                bean.prize!!.removeAt(bean.prize!!.lastIndex)
            }
            bean.prize!!.add(0, createEventRequest.photo_price)
        }
        if (!bean.prize.isNullOrEmpty()) {
            // The whole bean is serialized back, replacing the previous value.
            SharedPreferenceUtils.put("prizeHistory", Gson().toJson(bean))
        }
    }
}
