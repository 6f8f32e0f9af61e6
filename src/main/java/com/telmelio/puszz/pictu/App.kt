package com.telmelio.puszz.pictu

import android.app.Application

/**
 * The application; [getInstance] gives the running instance to code that has no context of its own.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // getInstance throws until this line has run, since the lateinit field is unset before it.
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}
