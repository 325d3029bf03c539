/*
 * refreshMode starts as a copy of mRefreshMode; after that, the two properties change
 * independently.
 */
package com.fenrivio.zhefan.api.result

class PhotoRefreshBean(var mRefreshMode: Int) {

    /** 刷新模式 */
    var refreshMode = mRefreshMode
}
