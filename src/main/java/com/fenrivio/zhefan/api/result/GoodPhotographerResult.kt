/*
 * Immutable data class, though its photographers ArrayList stays mutable; unlike
 * FaceSearchPhotoList, cursor here is non-null.
 */
package com.fenrivio.zhefan.api.result

data class GoodPhotographerResult(val message: String,
                                  val cursor: String,
                                  val has_more: Boolean,
                                  val record_count: Int,
                                  val photographers: ArrayList<GoodPhotographerBean>)
