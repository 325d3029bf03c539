/*
 * The previous byte count and time are kept between calls, so each instance tracks one running
 * measurement.
 */
package com.fenrivio.zhefan.utils

import android.net.TrafficStats

/**
 * Upload speed of an app, from the bytes it sent since the previous call.
 */
class NetSpeed {
    private var lastTxBytes = 0L
    private var lastTime = 0L

    fun getNetSpeed(uid: Int): String {
        val txBytes = TrafficStats.getUidTxBytes(uid).coerceAtLeast(0)
        val now = System.currentTimeMillis()
        // The first call gives 0. For example, 512000 bytes over 1000 ms gives
        // 512000*1000/1000/1024 = 500.
        val speed = if (lastTime == 0L || now == lastTime) 0 else (txBytes - lastTxBytes) * 1000 / (now - lastTime) / 1024
        lastTxBytes = txBytes
        lastTime = now
        return "$speed kb/s"
    }
}
