/*
 * Wraps a list of UpdatePhotoRequest entries; the list stays null until assigned.
 */
package com.fenrivio.zhefan.api.request

class UpdatePhotosRequest {
    var photos : ArrayList<UpdatePhotoRequest>? = null
}
