/*
 * An empty BaseActivity subclass that adds no members or behaviour of its own.
 */
package com.fenrivio.zhefan.live.task

import com.fenrivio.zhefan.base.BaseActivity

class UpdateTaskActivity2 : BaseActivity() {

}
