/*
 * Message object that carries one FileUUidBean; the getter returns the same reference the
 * constructor or setter stored, and the setter can replace it later.
 */
package com.fenrivio.zhefan.service.event;

import com.fenrivio.zhefan.service.FileUUidBean;

public class CameraImageAddFileEvent {
    private FileUUidBean fileUUidBean;

    public CameraImageAddFileEvent(FileUUidBean fileUUidBean) {
        this.fileUUidBean = fileUUidBean;
    }

    public FileUUidBean getFileUUidBean() {
        return fileUUidBean;
    }

    public void setFileUUidBean(FileUUidBean fileUUidBean) {
        this.fileUUidBean = fileUUidBean;
    }
}
