package com.telmelio.puszz.pictu.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.jetbrains.anko.startActivity

/**
 * Goes on from the start screen to the home screen.
 */
class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity<MainActivity>()
        // Finishing takes this screen off the back stack, so pressing back on the home screen
        // leaves the app.
        finish()
    }
}
