/*
 * Shows the web page named by the "url" extra in a ProgressWebView and saves a full-page
 * screenshot as a bitmap. setupViews builds the top bar, then loads the page and the banner; a
 * missing or empty URL closes the screen before either happens. The save path draws the WebView's
 * captured picture into a bitmap and hands it to BitmapSaver, and back presses go to the WebView
 * before the base activity.
 */
package com.telmelio.puszz.pictu.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.base.BaseActivity
import com.telmelio.puszz.pictu.util.BitmapSaver
import com.telmelio.puszz.pictu.view.ProgressWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class WebScreenshotActivity: BaseActivity() {
    /**
     * The top bar is set up before the URL check, so its back button exists even on the path that
     * finishes at once.
     */
    override fun setupViews() {
        initTopBar()
        val url = intent.getStringExtra("url")
        if(url.isNullOrEmpty()){
            finish()
            return
        }
        findViewById<ProgressWebView>(ViewIds.webView).loadUrl(url)
        initBanner()
    }

    private fun initTopBar() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val button: Button =
            findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("截全图", R.id.top_bar_right_text)
        button.textSize = 14f
        button.setOnClickListener { startSave() }
    }

    /**
     * On Lollipop and later, this lets WebView draw the whole document rather than only the
     * visible part, so the captured picture covers the full page; WebView requires this call
     * before any WebView is created.
     */
    override fun enableSlowWholeDocumentDraw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_screenshot
    }

    private fun initBanner() {
        val anchor = findViewById<FrameLayout>(ViewIds.bannerLayout)
        val container = findViewById<ViewGroup>(R.id.bannerView2)
        loadBannerAd(anchor, container)
    }

    override fun onSave() {
        super.onSave()
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post {
            val picture = findViewById<ProgressWebView>(ViewIds.webView).capturePicture()
            // A page that has not loaded or laid out yet has no size, and no bitmap can be made.
            if (picture.width == 0 || picture.height == 0) {
                Toast.makeText(this, "网页还未加载完成", Toast.LENGTH_SHORT).show()
                return@post
            }
            // ARGB_8888 takes four bytes per pixel, so a page 1080 wide and 20000 tall needs
            // 86,400,000 bytes.
            val bitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            picture.draw(canvas)
            BitmapSaver.saveBitmap(this,bitmap)
            Toast.makeText(this, "截图已保存！", Toast.LENGTH_SHORT).show()
        }
    }

    override fun handleBackPressed() {
        // Base back handling, which may close the screen, runs only when onBack returns false.
        if (!findViewById<ProgressWebView>(ViewIds.webView).onBack()) {
            super.handleBackPressed()
        }
    }
}
