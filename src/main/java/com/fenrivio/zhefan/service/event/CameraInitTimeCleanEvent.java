/*
 * Empty marker object with no fields; its type alone carries the meaning.
 */
package com.fenrivio.zhefan.service.event;

public class CameraInitTimeCleanEvent {
    public CameraInitTimeCleanEvent(){

    }
}
