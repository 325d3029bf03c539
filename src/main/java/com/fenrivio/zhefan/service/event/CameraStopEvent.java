/*
 * Event object holding the disconnected Camera, fixed when the event is built.
 */
package com.fenrivio.zhefan.service.event;

import com.fenrivio.ptp.ptp.Camera;

/**
 * <p>相机已断开</p>
 */
public class CameraStopEvent {
    private final Camera camera;

    public CameraStopEvent(Camera camera) {
        this.camera = camera;
    }
}
