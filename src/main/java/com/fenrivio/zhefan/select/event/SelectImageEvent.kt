package com.fenrivio.zhefan.select.event

import com.fenrivio.zhefan.api.result.Photo

/**
 * The selection chosen in the image pager.
 */
class SelectImageEvent(val photos: ArrayList<Photo>?)
