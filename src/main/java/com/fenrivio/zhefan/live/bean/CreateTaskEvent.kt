/*
 * Empty marker class with no fields, carrying nothing beyond its type.
 */
package com.fenrivio.zhefan.live.bean

class CreateTaskEvent {

}
