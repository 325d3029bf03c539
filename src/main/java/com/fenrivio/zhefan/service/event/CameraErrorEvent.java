/*
 * Event object holding the camera error text, fixed at construction.
 */
package com.fenrivio.zhefan.service.event;

/**
 * <p>相机出错</p>
 */
public class CameraErrorEvent {
    private final String message;

    public CameraErrorEvent(String message) {
        this.message = message;
    }
}
