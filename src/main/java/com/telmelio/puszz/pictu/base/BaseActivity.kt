package com.telmelio.puszz.pictu.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.telmelio.puszz.pictu.common.AdManager

/**
 * Base of the screens that name their layout by [getLayoutId]: shows it and lets the screen set
 * its views up, and gives them a loading dialog, short tips, the save hook and the banner.
 */
abstract class BaseActivity : AppCompatActivity() {
    private var loadingDialog: QMUITipDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView. If it moved after that call, it would run only once the
        // layout's views already exist.
        enableSlowWholeDocumentDraw()
        setContentView(getLayoutId())
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        onResumed()
    }

    open fun onResumed() {}

    /** Runs before the layout is made, for screens whose WebView must draw the whole page. */
    open fun enableSlowWholeDocumentDraw() {}

    override fun onBackPressed() {
        // Back goes through handleBackPressed, so a screen can override it and still fall back on
        // the default.
        handleBackPressed()
    }

    open fun handleBackPressed() {
        super.onBackPressed()
    }

    /** Shows [text] for a moment, dismissed through [view]'s queue. */
    fun showTip(view: View, text: String) {
        val tip = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
            .setTipWord(text).create()
        tip.show()
        // The tip is dismissed 1500 ms after it shows. The view only supplies the queue that the
        // dismissal is posted to.
        view.postDelayed({ tip.dismiss() }, 1500)
    }

    fun showLoading(text: String) {
        // Any open loading dialog is closed first, so at most one is held at a time.
        dismissLoading()
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(text).create().apply { show() }
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        // Cleared so that a second call does nothing.
        loadingDialog = null
    }

    /** The top bar's save: hands on to the screen's [onSave]. */
    fun startSave() {
        onSave()
    }

    open fun onSave() {}

    fun loadBannerAd(anchor: ViewGroup, container: ViewGroup) {
        AdManager.getInstance().loadBanner(anchor, container)
    }
}
