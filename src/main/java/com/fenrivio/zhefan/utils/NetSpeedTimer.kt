/*
 * Wraps a java.util.Timer around NetSpeed. Call the setters before startSpeedTimer, because
 * scheduling reads the delay and period only once.
 */
package com.fenrivio.zhefan.utils

import android.content.Context
import android.os.Handler
import java.util.Timer
import java.util.TimerTask

/**
 * Samples [NetSpeed] for this app after [setDelayTime] and then every [setPeriodTime] ms, and sends each
 * result to the handler as a message with what = NET_SPEED_TIMER_DEFAULT and obj = the speed text.
 */
class NetSpeedTimer(private val context: Context, private val netSpeed: NetSpeed, private val handler: Handler) {
    private var delayTime = 1000L
    private var periodTime = 1000L
    private var timer: Timer? = null

    fun setDelayTime(delayTime: Long): NetSpeedTimer {
        this.delayTime = delayTime
        return this
    }

    fun setPeriodTime(periodTime: Long): NetSpeedTimer {
        this.periodTime = periodTime
        return this
    }

    fun startSpeedTimer() {
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // This runs on the Timer's background thread. The handler carries the text to
                    // its own looper, where the receiver checks what against
                    // NET_SPEED_TIMER_DEFAULT.
                    val speed = netSpeed.getNetSpeed(context.applicationInfo.uid)
                    handler.sendMessage(handler.obtainMessage(NET_SPEED_TIMER_DEFAULT, speed))
                }
            }, delayTime, periodTime)
        }
    }

    fun stopSpeedTimer() {
        // A cancelled Timer cannot be scheduled again, so startSpeedTimer builds a new one each
        // time.
        timer?.cancel()
    }

    companion object {
        const val NET_SPEED_TIMER_DEFAULT = 101010
    }
}
