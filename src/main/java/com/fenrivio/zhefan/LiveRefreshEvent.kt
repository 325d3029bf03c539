/*
 * Memberless class: an instance carries no data, only its type.
 */
package com.fenrivio.zhefan

class LiveRefreshEvent
