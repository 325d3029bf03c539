/*
 * Sends one image message to WeChat through the OpenSDK, registering the app id on every call
 * before the request goes out.
 */
package com.fenrivio.zhefan.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenrivio.zhefan.api.config.Configuration
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

object WxShareUtils {
    private const val THUMB_SIZE = 150

    /**
     * Shares the image file through WeChat; [scene] is SendMessageToWX.Req's scene (0 = chat).
     */
    fun imageShare(context: Context?, path: String, scene: Int) {
        val api = WXAPIFactory.createWXAPI(context, Configuration.wx_appid, true)
        api.registerApp(Configuration.wx_appid)
        val bitmap = BitmapFactory.decodeFile(path)
        val message = WXMediaMessage(WXImageObject(bitmap))
        // The thumbnail is 150 wide with its height kept in proportion: a 3000×2000 image gives
        // 150×100.
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.height / bitmap.width, true)
        message.thumbData = ByteArrayOutputStream().use {
            // The thumbnail is stored as a JPEG at quality 80 to keep thumbData small.
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }
        val req = SendMessageToWX.Req()
        // The millisecond timestamp gives each call its own transaction id.
        req.transaction = "img" + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        api.sendReq(req)
    }
}
