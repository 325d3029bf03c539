package com.fenrivio.zhefan.select.event

/**
 * Photos with these uuids were deleted.
 */
class DeletePhotos(val photos: List<String>?)
