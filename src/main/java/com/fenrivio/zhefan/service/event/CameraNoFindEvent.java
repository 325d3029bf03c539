/*
 * Empty marker object with no fields; receivers act on its type alone.
 */
package com.fenrivio.zhefan.service.event;

/**
 * <p>相机没找到</p>
 */
public class CameraNoFindEvent {
    public CameraNoFindEvent() {

    }
}
