/*
 * Replacement for Anko's startActivity (Anko is not served here): starts activity T with the
 * pairs as intent extras. Only the extra types that the app passes are handled.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        // Nulls and other types are silently dropped here, where Anko throws on an unsupported
        // extra type.
        when (value) {
            is Int -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
        }
    }
    startActivity(intent)
}
