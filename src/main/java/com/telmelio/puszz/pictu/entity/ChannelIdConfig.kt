/*
 * Maps the app's channel string resource to a fixed number through a lookup table.
 */
package com.telmelio.puszz.pictu.entity

import com.telmelio.puszz.pictu.App
import com.telmelio.puszz.pictu.R

object ChannelIdConfig {

    private val values = hashMapOf(
        "huawei" to 8,
        "vivo" to 9,
        "xiaomi" to 11,
        "oppo" to 12,
        "tecent" to 13,
        "wandoujia" to 14,
        "three" to 15,
        "baidu" to 16,
        "meizu" to 17
    )
    @JvmStatic
    fun getValue(): Int? {
        // Returns null when the resource holds a name that is not a key in the table; matching is
        // case-sensitive.
        return values[App.getInstance().getString(R.string.channel)]
    }
}
