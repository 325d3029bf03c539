/*
 * Shows a web page in a WebView with a title bar and back button, opened through start with the
 * title and URL as intent extras. onCreate configures the WebView settings, picks a default zoom
 * from the screen density, reads the extras and registers with the default EventBus; onDestroy
 * unregisters it. A Finish401Event posted on that bus closes the activity.
 */
package com.fenrivio.zhefan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.webkit.WebSettings

import com.fenrivio.zhefan.base.BaseActivity

import kotlinx.android.synthetic.main.activity_webview.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebViewActivity : BaseActivity() {

    companion object {
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(
                context,
                WebViewActivity::class.java
            )
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        @Suppress("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // This is overwritten below by NARROW_COLUMNS, which is the value left in effect.
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.displayZoomControls = false
        webView.settings.allowFileAccess = true//设置允许访问文件数据
        webView.settings.builtInZoomControls = true

        webView.settings.setSupportZoom(true)
        webView.settings.loadWithOverviewMode = true


        val dm = DisplayMetrics()
        //获取屏幕信息
        windowManager.defaultDisplay.getMetrics(dm)
        val densityDpi = dm.densityDpi
        // Low density gets CLOSE, medium gets MEDIUM, and high, xhigh and TV get FAR; any other
        // value, such as 480 for xxhigh, falls to MEDIUM.
        when (densityDpi) {
            DisplayMetrics.DENSITY_LOW -> {
                webView.settings.defaultZoom = WebSettings.ZoomDensity.CLOSE
            }
            DisplayMetrics.DENSITY_MEDIUM -> {
                webView.settings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
            }
            DisplayMetrics.DENSITY_HIGH -> {
                webView.settings.defaultZoom = WebSettings.ZoomDensity.FAR
            }
            DisplayMetrics.DENSITY_XHIGH -> {
                webView.settings.defaultZoom = WebSettings.ZoomDensity.FAR
            }
            DisplayMetrics.DENSITY_TV -> {
                webView.settings.defaultZoom = WebSettings.ZoomDensity.FAR
            }
            else -> {
                webView.settings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
            }
        }
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        iv_go_back.setOnClickListener {
            // Steps back through the page history first and closes the activity only when no
            // history is left.
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        val intent = intent
        if (intent != null) {
            val title = intent.getStringExtra("title")
            val url = intent.getStringExtra("url")
            // A missing or empty title keeps the layout's text, and a missing or empty URL loads
            // nothing. TextUtils.isEmpty is true for null, so url is non-null where it is forced.
            if (!TextUtils.isEmpty(title))
                tv_top_title.text = title
            if (!TextUtils.isEmpty(url))
                webView.loadUrl(url!!)
        }
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finish401Event(finishEvent: Finish401Event) {
        finish()
    }

}
