/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.fenrivio.zhefan.live.bean

class CreatePhotographerBean
