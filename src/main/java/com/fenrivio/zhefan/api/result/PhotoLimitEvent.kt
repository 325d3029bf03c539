/*
 * Carries an immutable pair: the allowed photo_limit and the current photo_count.
 */
package com.fenrivio.zhefan.api.result

data class PhotoLimitEvent(val photo_limit: Int, val photo_count: Int)
