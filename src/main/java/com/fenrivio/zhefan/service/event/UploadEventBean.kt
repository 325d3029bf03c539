/*
 * Holds a mutable list of FileUUidBean entries that starts empty and is never null.
 */
package com.fenrivio.zhefan.service.event

import com.fenrivio.zhefan.service.FileUUidBean

class UploadEventBean {
    var uploadFileList: ArrayList<FileUUidBean> = ArrayList()
}
