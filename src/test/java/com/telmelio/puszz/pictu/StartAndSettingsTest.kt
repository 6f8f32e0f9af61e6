/*
 * Robolectric tests of the app's first screens and its settings pages. Each test builds an
 * activity with start, clicks views found by id, and checks which screen was launched next. The
 * launched Intent is read through started, which removes it from the activity's queue, so each
 * later call sees only newer launches. The consent dialog is read back through ShadowDialog. Its
 * list of shown dialogs lets a test count how many times the dialog appeared across several starts
 * in the same test.
 */
package com.telmelio.puszz.pictu

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telmelio.puszz.pictu.activity.AboutUsActivity
import com.telmelio.puszz.pictu.activity.FeedbackActivity
import com.telmelio.puszz.pictu.activity.LauncherActivity
import com.telmelio.puszz.pictu.activity.MainActivity
import com.telmelio.puszz.pictu.activity.PrivacyActivity
import com.telmelio.puszz.pictu.activity.SettingActivity
import com.telmelio.puszz.pictu.activity.SplicingHorizontalActivity
import com.telmelio.puszz.pictu.activity.SplicingTemplateActivity
import com.telmelio.puszz.pictu.activity.SplicingVerticalActivity
import com.telmelio.puszz.pictu.activity.StartActivity
import com.telmelio.puszz.pictu.activity.WebInputActivity
import com.telmelio.puszz.pictu.entity.ChannelIdConfig
import com.telmelio.puszz.pictu.picker.PickerMediaActivity
import com.telmelio.puszz.pictu.picker.PickerMediaItem
import com.telmelio.puszz.pictu.picker.PickerMediaOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * NATIVE graphics gives bitmaps real pixels, which the About Us test needs for its corner and
 * centre checks.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAndSettingsTest {
    /**
     * The !! make a missing launch or component fail the test at once; otherwise the expected
     * class name is compared with the launched one.
     */
    private fun assertOpens(expected: Class<*>, intent: Intent?) = assertEquals(expected.name, intent!!.component!!.className)

    @Test
    fun firstStartAsksConsentAndGoesHome_laterStartsGoStraightOn() {
        val first = start(StartActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // No launch may happen while the dialog is waiting for an answer.
        assertNull(started(first))
        dialog.findViewById<View>(R.id.btn_privacy_agree).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(first.isFinishing)
        // The Intent that the start screen launched is handed to LauncherActivity, so the test
        // follows the real chain to the home screen.
        val launcher = start(LauncherActivity::class.java, started(first))
        assertOpens(MainActivity::class.java, started(launcher))
        assertTrue(launcher.isFinishing)

        // The agreement given above must still be stored, so this start shows no second dialog
        // (the count stays 1) and goes straight to the launcher.
        val later = start(StartActivity::class.java)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertOpens(LauncherActivity::class.java, started(later))
    }

    @Test
    fun disagreeClosesTheApp_andTheNextStartAsksAgain() {
        val first = start(StartActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_disagree).performClick()
        assertTrue(first.isFinishing)
        // Disagreeing finishes the screen without launching anything.
        assertNull(started(first))
        start(StartActivity::class.java)
        // A second dialog appears, so the refusal was not remembered as consent.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun consentLinksOpenThePolicyAndTheAgreement() {
        val screen = start(StartActivity::class.java)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_privacy_message)
        val text = message.text as Spanned
        // Each link text in the message is paired with the type extra that PrivacyActivity should
        // receive: 0 for the first, 1 for the second.
        for ((type, link) in listOf(0 to "《隐私政策》", 1 to "《用户协议》")) {
            val at = text.indexOf(link)
            // single() requires exactly one clickable span over the link text, and onClick is
            // called on it directly, in place of a touch.
            text.getSpans(at, at + link.length, ClickableSpan::class.java).single().onClick(message)
            val intent = started(screen)
            assertOpens(PrivacyActivity::class.java, intent)
            // The default of -1 makes a missing extra fail the check, since both expected types
            // are 0 or 1.
            assertEquals(type, intent!!.getIntExtra("type", -1))
        }
    }

    @Test
    fun privacyDocumentsShowTheirTitleAndText_backCloses() {
        for ((type, title, body) in listOf(Triple(0, "隐私政策", R.string.privacy_policy), Triple(1, "用户协议", R.string.user_agreement))) {
            val screen = start(PrivacyActivity::class.java, Intent().putExtra("type", type))
            // texts covers the whole window, top bar title included, so both the title and the
            // document body are found.
            val shown = texts(screen.window.decorView)
            assertTrue(shown.contains(title))
            assertTrue(shown.contains(screen.getString(body)))
            screen.findViewById<View>(R.id.qmui_topbar_item_left_back).performClick()
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun homeOpensTemplateWebAndSettings_andShowsNoAd() {
        val home = start(MainActivity::class.java)
        assertTrue(texts(home.window.decorView).contains(home.getString(R.string.app_name)))
        // The banner area must be GONE, not merely empty.
        assertEquals(View.GONE, home.findViewById<View>(R.id.ad_container).visibility)
        for ((button, screen) in listOf(
            R.id.btn_splicing_template to SplicingTemplateActivity::class.java,
            R.id.btn_splicing_web to WebInputActivity::class.java,
            R.id.top_bar_right_image to SettingActivity::class.java
        )) {
            home.findViewById<View>(button).performClick()
            // Each click's launch is taken off the queue before the next click, so each button is
            // checked against its own screen.
            assertOpens(screen, started(home))
        }
    }

    @Test
    fun homeSplicingButtonsPickPictures_thenOpenTheirScreenWithThePaths() {
        val home = start(MainActivity::class.java)
        for ((button, screen) in listOf(
            R.id.btn_splicing_vertical to SplicingVerticalActivity::class.java,
            R.id.btn_splicing_horizontal to SplicingHorizontalActivity::class.java
        )) {
            home.findViewById<View>(button).performClick()
            val pick = started(home)
            assertOpens(PickerMediaActivity::class.java, pick)
            val options = pick!!.getParcelableExtra<PickerMediaOptions>("PickerMediaOptions")!!
            // The picker must open with mode 1 and allow 2 to 9 pictures.
            assertEquals(listOf(1, 2, 9), listOf(options.mode, options.minCount, options.maxCount))
            val items = arrayListOf("/a.png", "/b.png").map { PickerMediaItem().apply { path = it } }
            // The picker's result is returned with code 1000, and the picked items go under the
            // same key as the options.
            shadowOf(home).receiveResult(pick, 1000, Intent().putParcelableArrayListExtra("PickerMediaOptions", ArrayList(items)))
            val next = started(home)
            assertOpens(screen, next)
            // The paths arrive in the order they were picked.
            assertEquals(listOf("/a.png", "/b.png"), next!!.getStringArrayListExtra("paths"))
        }
    }

    @Test
    fun settingsRowsShowTheirImagesInOrderAndOpenTheirScreens() {
        val settings = start(SettingActivity::class.java)
        val rows = settings.findViewById<RecyclerView>(R.id.recycler_setting)
        val images = listOf(R.mipmap.icon_set_feedback, R.mipmap.icon_set_about_us, R.mipmap.icon_set_privacy_policy, R.mipmap.icon_set_user_agreement)
        // All four rows must be laid out as children for the loop below to reach each one.
        assertEquals(4, rows.childCount)
        // A second value of -1 means no type extra is expected; the two document rows must carry 0
        // and 1.
        val targets = listOf(FeedbackActivity::class.java to -1, AboutUsActivity::class.java to -1, PrivacyActivity::class.java to 0, PrivacyActivity::class.java to 1)
        for (i in 0 until 4) {
            val row = rows.getChildAt(i)
            // The row image is identified by the resource id the drawable was created from, read
            // through its shadow.
            assertEquals(images[i], shadowOf((row.findViewById<ImageView>(R.id.iv_setting)).drawable).createdFromResId)
            row.performClick()
            val intent = started(settings)
            assertOpens(targets[i].first, intent)
            assertEquals(targets[i].second, intent!!.getIntExtra("type", -1))
        }
        settings.findViewById<View>(R.id.qmui_topbar_item_left_back).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun feedbackSubmitThanksAndCloses() {
        val feedback = start(FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast())
        // Submitting thanks the user and closes the page, even though nothing was typed.
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun aboutUsShowsTheRoundedIconAndVersion_backGoesBack() {
        val about = start(AboutUsActivity::class.java)
        val icon = about.findViewById<ImageView>(R.id.iv_app_icon)
        // The icon is set later, off the first layout pass, so the main queue is run in a loop
        // until a bitmap is shown (up to 500 tries with 10 ms sleeps between them).
        waitUntil { icon.drawable is BitmapDrawable }
        val bitmap = (icon.drawable as BitmapDrawable).bitmap
        // A transparent corner shows that the icon is drawn with rounded corners.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0))
        assertEquals(Color.parseColor("#2F6FDE"), bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
        assertTrue(texts(about.window.decorView).contains("V1.6"))
        about.findViewById<View>(R.id.qmui_topbar_item_left_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun channelIdIsTheNumberOfTheBuildsChannel() {
        // The channel id must come out as 8.
        assertEquals(8, ChannelIdConfig.getValue())
    }
}
