/*
 * Two stateless helpers: copyText puts plain text on the clipboard, and getUUID cuts down a random
 * UUID's hex digits.
 */
package com.fenrivio.zhefan.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.util.UUID

object StringUtils {

    fun copyText(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * Random hex string of [length] characters (at most 32).
     */
    fun getUUID(length: Int): String {
        // take returns all 32 digits for any larger length and throws for a negative one.
        return UUID.randomUUID().toString().replace("-", "").take(length)
    }
}
