/*
 * Event object carrying the connected Camera, set once in the constructor and read through
 * getCamera.
 */
package com.fenrivio.zhefan.service.event;

import com.fenrivio.ptp.ptp.Camera;

/**
 * <p>相机已连接</p>
 */
public class CameraStartedEvent {
    private final Camera camera;

    public CameraStartedEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
