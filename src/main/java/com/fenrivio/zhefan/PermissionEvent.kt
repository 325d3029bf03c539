/*
 * Empty class with no fields or methods; instances carry only their type.
 */
package com.fenrivio.zhefan

class PermissionEvent
