/*
 * Hides the given view once the animation it listens to ends, then clears that animation from the
 * view.
 */
package com.telmelio.puszz.pictu.activity

import android.view.View
import android.view.animation.Animation

class HideViewOnAnimationEnd(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
        view.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
