package com.telmelio.puszz.pictu.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.telmelio.puszz.pictu.util.DimenUtils

/**
 * A WebView that opens links in itself and shows the loading progress as a line along its top.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        // These are WebView's own absolute layout params: full width, 3 dp high, placed at x 0, y
        // 0.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(context, 3f), 0, 0)
        max = 100
    }

    init {
        addView(progressBar)
        settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links loading inside this view.
        webViewClient = WebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar hides at 100 and shows again when a new load reports less.
                progressBar.visibility = if (newProgress < 100) VISIBLE else GONE
            }
        }
    }

    /** Goes back in the page history; false when there is no page to go back to. */
    fun onBack(): Boolean {
        if (!canGoBack()) return false
        goBack()
        return true
    }
}
