package com.telmelio.puszz.pictu.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.telmelio.puszz.pictu.R
import com.telmelio.puszz.pictu.activity.PrivacyActivity

/**
 * The consent dialog of the first start: its links open the privacy policy and the user
 * agreement; agreeing is remembered, so it is not shown again.
 */
class PrivacyDialog(private val activity: Activity, listener: OnClickBottomListener) : Dialog(activity) {
    interface OnClickBottomListener {
        fun onPositiveClick()

        fun onNegativeClick()
    }

    init {
        setContentView(R.layout.dialog_privacy)
        // It cannot be cancelled, so only the two buttons close it.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_privacy_message).apply {
            text = linkedMessage()
            // Without LinkMovementMethod the clickable spans would not react to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<View>(R.id.btn_privacy_agree).setOnClickListener {
            // The agreement is saved before the listener runs, so a later showPrivacy from the
            // listener returns false.
            preferences(activity).edit().putBoolean(KEY_AGREED, true).apply()
            dismiss()
            listener.onPositiveClick()
        }
        findViewById<View>(R.id.btn_privacy_disagree).setOnClickListener {
            // Disagreeing records nothing, so the dialog shows again on the next showPrivacy.
            dismiss()
            listener.onNegativeClick()
        }
    }

    /** The message with each document's 《title》 made a link to it. */
    private fun linkedMessage(): SpannableString {
        val message = SpannableString(activity.getString(R.string.privacy_dialog_message))
        // The index is the PrivacyActivity type, 0 for the policy and 1 for the agreement, so this
        // order must stay.
        listOf(R.string.privacy_policy_title, R.string.user_agreement_title).forEachIndexed { type, title ->
            val link = "《" + activity.getString(title) + "》"
            // The message must contain each title inside 《》. Otherwise indexOf gives -1 and
            // setSpan throws.
            val start = message.indexOf(link)
            message.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = PrivacyActivity.start(activity, type)
            }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return message
    }

    companion object {
        private const val KEY_AGREED = "agreed"

        private fun preferences(context: Context) = context.getSharedPreferences("privacy", Context.MODE_PRIVATE)

        /** Shows the dialog unless the user has agreed before; true when it is shown. */
        @JvmStatic
        fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
            // The stored flag defaults to false, so the first run shows the dialog.
            if (preferences(activity).getBoolean(KEY_AGREED, false)) return false
            PrivacyDialog(activity, listener).show()
            return true
        }
    }
}
