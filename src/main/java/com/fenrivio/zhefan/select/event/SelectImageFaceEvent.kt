package com.fenrivio.zhefan.select.event

/**
 * Id of a face-search result whose photos the grid should show.
 */
class SelectImageFaceEvent(val resultId: String?)
