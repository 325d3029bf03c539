/*
 * Keeps a short, newest-first history of photo prices in shared preferences under "prizeHistory".
 * Each time the Rx stream emits, it loads the stored JSON into a PrizeHistoryBean, puts the
 * request's photo_price at the front, caps the list at four entries and writes it back. The
 * emitted string itself is not used.
 */
package com.fenrivio.zhefan.api

import com.google.gson.Gson
import com.fenrivio.zhefan.api.request.CreateEventRequest
import com.fenrivio.zhefan.live.bean.PrizeHistoryBean
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import io.reactivex.functions.Consumer
import org.json.JSONException

internal class UpdateEventConsumer(private val createEventRequest: CreateEventRequest) : Consumer<String> {
    override fun accept(s: String) {
        var prizeHistory: PrizeHistoryBean? = null
        val prizeHistoryArrayStr = SharedPreferenceUtils.getString("prizeHistory", "")
        if (!prizeHistoryArrayStr.isNullOrEmpty()) {
            try {
                prizeHistory = Gson().fromJson(prizeHistoryArrayStr, PrizeHistoryBean::class.java)
            } catch (e: JSONException) {
            }
        }
        // Starts a new bean with an empty list when nothing was stored or the stored JSON produced
        // no bean.
        if (prizeHistory == null) {
            prizeHistory = PrizeHistoryBean()
            prizeHistory.prize = arrayListOf()
        }
        // Keep only the most recent prices: drop the oldest before adding the new one
        if (prizeHistory.prize!!.size >= 4) {
            // New prices go in at index 0, so the last index holds the oldest one. Removing it
            // when there are already four keeps the total at four after the add.
            prizeHistory.prize!!.removeAt(prizeHistory.prize!!.lastIndex)
        }
        // For example, [5, 4, 3, 2] with a new price of 6 becomes [5, 4, 3] and then [6, 5, 4, 3].
        prizeHistory.prize!!.add(0, createEventRequest.photo_price)
        if (prizeHistory.prize?.isNotEmpty() == true) {
            SharedPreferenceUtils.put("prizeHistory", Gson().toJson(prizeHistory))
        }
    }

}
