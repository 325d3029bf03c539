/*
 * Lets callers size, save, share and retitle any poster fragment alike.
 */
package com.fenrivio.zhefan.live.qr.fragment

interface SaveImageInterface {
    fun getViewSize():Pair<Int,Int>
    fun saveImage()
    fun shareImage()
    fun setTitleContent(title: String)
}
