/*
 * Shows the paid-download terms in a WebView with a back button and an agree button. Only agreeing
 * records the flag, and both buttons close the screen.
 */
package com.fenrivio.zhefan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.fenrivio.zhefan.base.BaseActivity
import com.fenrivio.zhefan.utils.SharedPreferenceUtils
import qiu.niorgai.StatusBarCompat

/**
 * The paid-download agreement: shown before settings or an event opens, until the user agrees
 * ("isAgreeDown").
 */
class DownProActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DownProActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_down_pro)
        // The status bar is painted with the black picture color.
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.picture_color_black))
        findViewById<WebView>(R.id.wv_down_pro).loadUrl(ZheFanConstants.HELP_DOWN)
        findViewById<android.view.View>(R.id.iv_down_pro_go_back).setOnClickListener { finish() }
        // The flag is written before finish, so the screen below already sees it when it returns
        // to the front.
        findViewById<android.view.View>(R.id.tv_down_pro_agree).setOnClickListener {
            SharedPreferenceUtils.put("isAgreeDown", true)
            finish()
        }
    }
}
