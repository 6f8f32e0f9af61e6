/*
 * Tests the address entry screen and the web screenshot screen. The entry screen builds an address
 * from shortcut buttons and typed text, then launches the screenshot screen with it. The
 * screenshot screen loads that address into its ProgressWebView, shows load progress, and saves
 * the page when its top bar button is clicked. PictureWebViewShadow replaces capturePicture and
 * marks the page as loaded once the test fires the load callbacks. Until then the captured picture
 * is empty, so the test can check the save both before and after a load.
 */
package com.telmelio.puszz.pictu

import android.content.Intent
import android.graphics.Picture
import android.webkit.WebView
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import com.telmelio.puszz.pictu.activity.WebInputActivity
import com.telmelio.puszz.pictu.activity.WebScreenshotActivity
import com.telmelio.puszz.pictu.view.ProgressWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.io.File
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric's WebView loads, lays out and draws no page; this host stand-in gives, as the page's
 * picture, what the view itself draws on a screen-sized page once the page has loaded, and an empty
 * one before, so the save path runs as far as it can.
 */
@Implements(WebView::class)
class PictureWebViewShadow : ShadowWebView() {
    /**
     * The WebView this shadow belongs to, whose own draw fills the recorded picture.
     */
    @RealObject
    private lateinit var view: WebView
    /**
     * Each view starts unloaded, so a save before any load callback sees an empty picture.
     */
    private var loaded = false

    override fun performSuccessfulPageLoadClientCallbacks() {
        super.performSuccessfulPageLoadClientCallbacks()
        // Set after super returns, so the page is marked loaded once the app's load callbacks have
        // run.
        loaded = true
    }

    /**
     * Takes the place of WebView.capturePicture for every WebView in these tests.
     */
    @Implementation
    fun capturePicture(): Picture = Picture().apply {
        val metrics = view.resources.displayMetrics
        // Records at screen size once the page has loaded, and at 0 by 0 before.
        view.draw(beginRecording(if (loaded) metrics.widthPixels else 0, if (loaded) metrics.heightPixels else 0))
        endRecording()
    }
}

/**
 * The Config registers the picture shadow, and NATIVE graphics makes the drawing produce real
 * pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PictureWebViewShadow::class])
class WebTest {
    @Test
    fun anAddressTypedWithTheShortcutsOpensTheScreenshotScreen_whichSavesTheWholePage() {
        val input = start(WebInputActivity::class.java)
        val field = input.findViewById<EditText>(R.id.et_web)
        input.findViewById<View>(R.id.btn_search).performClick()
        // An empty field is refused with a toast.
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast())
        input.findViewById<View>(R.id.btn_http).performClick()
        input.findViewById<View>(R.id.btn_www).performClick()
        field.append("example")
        input.findViewById<View>(R.id.btn_com).performClick()
        // The shortcuts wrap the typed text: the prefixes go before it and the domain ending after
        // it.
        assertEquals("http://www.example.com", field.text.toString())
        // The cursor ends up after the last character.
        assertEquals(field.text.length, field.selectionStart)
        field.setText("")
        input.findViewById<View>(R.id.btn_https).performClick()
        assertEquals("https://", field.text.toString())
        val page = File(RuntimeEnvironment.getApplication().filesDir, "page.html").apply { writeText("<p>page</p>") }
        // A local file is used as the page, so no network is needed.
        field.setText("file://$page")
        input.findViewById<View>(R.id.btn_search).performClick()
        val open = started(input)!!
        assertEquals(WebScreenshotActivity::class.java.name, open.component!!.className)

        val screen = start(WebScreenshotActivity::class.java, open)
        val web = screen.findViewById<ProgressWebView>(R.id.webView)
        // The screen loads the address exactly as it was typed.
        assertEquals("file://$page", shadowOf(web).lastLoadedUrl)
        screen.findViewById<View>(R.id.top_bar_right_text).performClick()
        idle()
        // Saving before the page has loaded is refused with a toast.
        assertEquals("网页还未加载完成", ShadowToast.getTextOfLatestToast())
        // Nothing has been written to the gallery folder yet.
        assertEquals(0, savedPictures().size)
        // Fires the load callbacks, which also set the shadow's loaded flag.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        screen.findViewById<View>(R.id.top_bar_right_text).performClick()
        idle()
        assertEquals("截图已保存！", ShadowToast.getTextOfLatestToast())
        assertEquals(1, savedPictures().size)
        // The screen stays open after a successful save.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theScreenshotScreenShowsProgress_backGoesBackInThePageFirst_noAddressCloses() {
        // Without a url extra, the screen finishes at once.
        assertTrue(start(WebScreenshotActivity::class.java, Intent()).isFinishing)
        val screen = start(WebScreenshotActivity::class.java, Intent().putExtra("url", "file:///a.html"))
        val web = screen.findViewById<ProgressWebView>(R.id.webView)
        // The progress line is the only ProgressBar among the web view's direct children.
        val line = (0 until web.childCount).map { web.getChildAt(it) }.filterIsInstance<ProgressBar>().single()
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        // At 40 percent, the line shows 40 and is visible; at 100, it is hidden.
        assertEquals(40 to View.VISIBLE, line.progress to line.visibility)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, line.visibility)

        shadowOf(web).pushEntryToHistory("file:///a.html")
        // Two history entries mean the view can go back one step.
        shadowOf(web).pushEntryToHistory("file:///b.html")
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        // The first back press steps back in the page instead of closing the screen.
        assertEquals(1, shadowOf(web).goBackInvocations)
        screen.onBackPressed()
        // With no page left to go back to, the second press finishes the screen.
        assertTrue(screen.isFinishing)
    }
}
