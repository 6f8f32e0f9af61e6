/*
 * Serves as the home screen. It sets up the top bar and four splicing entry buttons, starts ads
 * unless they are turned off, and registers an image picker launcher. The vertical and horizontal
 * buttons open the picker with request code 1 or 2. The picker result echoes that code back, and
 * the handler uses it to open the matching splicing screen with the chosen paths. The template and
 * web buttons, and the settings icon, open their screens directly.
 */
package com.telmelio.puszz.pictu.activity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.ViewIds
import com.telmelio.puszz.pictu.common.AdManager
import com.telmelio.puszz.pictu.common.AppConfig
import com.telmelio.puszz.pictu.base.AppBaseActivity
import com.telmelio.puszz.pictu.picker.PickerMediaContract
import com.telmelio.puszz.pictu.picker.PickerMediaOptions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class MainActivity : AppBaseActivity() {
    /**
     * Stays null until setupViews registers it. The button listeners guard it with ?.let, so a
     * click while it is null does nothing.
     */
    private var pickerLauncher: ActivityResultLauncher<PickerMediaOptions>? = null

    private val cachedViews = mutableMapOf<Int, View?>()

    private fun initTopBarAndButtons() {
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setTitle(getString(R.string.app_name))
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setTitleGravity(Gravity.START)
        (findCachedViewById(ViewIds.top_bar) as QMUITopBarLayout).setBottomDividerAlpha(0)
        (findCachedViewById(
            ViewIds.top_bar
        ) as QMUITopBarLayout).addRightImageButton(R.mipmap.ic_main_setting, R.id.top_bar_right_image)
            .setOnClickListener { startActivity<SettingActivity>() }

        (findCachedViewById(ViewIds.btn_splicing_vertical) as QMUIAlphaImageButton).setOnClickListener {
            // Request code 1 marks the vertical flow. The result handler maps it to
            // SplicingVerticalActivity.
            this@MainActivity.pickerLauncher?.let { l ->
                with(PickerMediaOptions()) {
                    resetMode()
                    // The picker must return between 2 and 9 images.
                    minCount = 2
                    maxCount = 9
                    requestCode = 1
                    l.launch(this)
                }
            }
        }

        (findCachedViewById(
            ViewIds.btn_splicing_template
        ) as QMUIAlphaImageButton).setOnClickListener { startActivity<SplicingTemplateActivity>() }

        (findCachedViewById(ViewIds.btn_splicing_horizontal) as QMUIAlphaImageButton).setOnClickListener {
            // Request code 2 marks the horizontal flow and routes to SplicingHorizontalActivity.
            this@MainActivity.pickerLauncher?.let { l ->
                with(PickerMediaOptions()) {
                    resetMode()
                    minCount = 2
                    maxCount = 9
                    requestCode = 2
                    l.launch(this)
                }
            }
        }

        (findCachedViewById(
            ViewIds.btn_splicing_web
        ) as QMUIAlphaImageButton).setOnClickListener { startActivity<WebInputActivity>() }
    }

    private fun initAds() {
        // When ads are off, the method returns early, so neither the ad manager setup nor the
        // banner load runs.
        if (AppConfig.adsDisabled) return

        // Only for ad type 2 is AdManager set up and its banner flag cleared. The banner load
        // below still runs for every ad type.
        if (AppConfig.adType == 2) {
            with(AdManager.getInstance()) {
                this.init(this@MainActivity)
                isShowBanner = false
            }
        }
        // The second container is found with findViewById directly, not through the cache.
        loadBannerAd(findCachedViewById(ViewIds.ad_container) as FrameLayout, findViewById<ViewGroup>(R.id.bannerView2))
    }

    override fun setupViews() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initTopBarAndButtons()
        initAds()
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED. This works because setupViews registers it during setup, before any click can
        // launch it.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) {
            // A result that did not load, such as a cancelled pick, is ignored.
            if (it.isLoaded) {
                ArrayList<String>().apply {
                    it.items.forEach {
                        add(it.path)
                    }
                }.let { paths ->
                    when (it.requestCode) {
                        1 -> startActivity<SplicingVerticalActivity>("paths" to paths)
                        2 -> startActivity<SplicingHorizontalActivity>("paths" to paths)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onLoadExtra() {
    }

    override val layoutId: Int
        get() = R.layout.activity_main

    // Looks a view up once and keeps it by id.
    fun findCachedViewById(id: Int): View? {
        // A null result is not kept, so an id with no view is looked up again each call.
        return cachedViews.getOrPut(id) { findViewById<View>(id) }
    }
}
