/*
 * Lets the user build a web address and open WebScreenshotActivity with it. setupViews titles the
 * top bar, makes its back button close the screen and loads banner ads into the two frames.
 * onWebInputBtnClick appends fixed fragments to the text field, or starts the screenshot screen
 * with the typed text.
 */
package com.telmelio.puszz.pictu.activity

import android.view.View
import android.widget.Toast
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.base.BaseActivity
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class WebInputActivity : BaseActivity() {
    /**
     * Each property calls findViewById on every read, so nothing is cached between accesses.
     */
    private val topbar: QMUITopBarLayout get() = findViewById(R.id.topBar)
    private val fl_top: FrameLayout get() = findViewById(R.id.fl_top)
    private val fl_bottom: FrameLayout get() = findViewById(R.id.fl_bottom)
    private val et_web: EditText get() = findViewById(R.id.et_web)
    private val btn_https: Button get() = findViewById(R.id.btn_https)
    private val btn_http: Button get() = findViewById(R.id.btn_http)
    private val btn_www: Button get() = findViewById(R.id.btn_www)
    private val btn_com: Button get() = findViewById(R.id.btn_com)
    private val btn_search: Button get() = findViewById(R.id.btn_search)

    override fun getLayoutId(): Int {
        return R.layout.activity_web_input
    }

    override fun setupViews() {
        topbar.setTitle("网页截图")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        loadBannerAd(fl_top, fl_bottom)
    }

    /**
     * 快捷输入按钮：追加常用网址片段，或用输入内容打开网页截图
     */
    fun onWebInputBtnClick(v: View) {
        // The clicked view is compared against each button. A view that matches none of them does
        // nothing.
        when (v) {
            btn_https -> {
                // Fragments always go at the end, never at the caret. With "example" typed, the
                // .com button gives "example.com", and the caret moves to the end.
                val s = et_web.text.toString() + "https://"
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
            btn_http -> {
                val s = et_web.text.toString() + "http://"
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
            btn_www -> {
                val s = et_web.text.toString() + "www."
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
            btn_com -> {
                val s = et_web.text.toString() + ".com"
                et_web.setText(s)
                et_web.setSelection(s.length)
            }
            btn_search -> {
                var query = et_web.text.toString()
                // An empty field shows its hint as a toast. Whitespace-only text is not empty and
                // goes through.
                if (query.isEmpty()) {
                    Toast.makeText(this@WebInputActivity, et_web.hint, Toast.LENGTH_SHORT).show()
                } else {
                    // The raw text goes under the "url" extra with no scheme added.
                    startActivity<WebScreenshotActivity>("url" to query)
                }
            }
        }
    }
}
