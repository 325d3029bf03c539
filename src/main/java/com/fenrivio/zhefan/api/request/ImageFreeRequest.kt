/*
 * Holds an event uid, a list of photo uids and an integer free value; only free is non-nullable,
 * and the class is Serializable.
 */
package com.fenrivio.zhefan.api.request

import java.io.Serializable

data class ImageFreeRequest(val event_uid:String?,val event_photo_uids:List<String>?,val free: Int):Serializable
