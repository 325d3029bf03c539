/*
 * A dialog that back presses and outside taps can't close, so the code that showed it must dismiss
 * it.
 */
package com.fenrivio.zhefan

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/**
 * Modal spinner shown while a request runs.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
    }
}
