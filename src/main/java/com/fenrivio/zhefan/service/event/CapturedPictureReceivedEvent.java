/*
 * Mutable holder for one received picture: an int object handle, a file name, a thumbnail and a
 * full-size Bitmap. The constructor sets all four, and each has a setter that can replace it.
 */
package com.fenrivio.zhefan.service.event;

import android.graphics.Bitmap;

public class CapturedPictureReceivedEvent {
    private int objectHandle;
    private String fileName;
    /**
     * Both bitmaps are stored by reference, so receivers share the very Bitmap objects the sender
     * passed in.
     */
    private Bitmap thumbnail;
    private Bitmap bigBitmap;

    public CapturedPictureReceivedEvent(int objectHandle, String fileName, Bitmap thumbnail, Bitmap bigBitmap) {
        this.objectHandle = objectHandle;
        this.fileName = fileName;
        this.thumbnail = thumbnail;
        this.bigBitmap = bigBitmap;
    }

    public int getObjectHandle() {
        return objectHandle;
    }

    public void setObjectHandle(int objectHandle) {
        this.objectHandle = objectHandle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }
}
