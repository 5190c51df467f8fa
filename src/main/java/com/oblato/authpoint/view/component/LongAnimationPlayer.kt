/*
 * Plays frames 0 through 853 of a Lottie view at normal speed and calls the IntroAnimationCallback
 * when the view reports the animation has ended.
 */
package com.oblato.authpoint.view.component

import android.animation.Animator
import com.airbnb.lottie.LottieAnimationView

class LongAnimationPlayer(private val animation: LottieAnimationView, val animationCallBack: IntroAnimationCallback) {

    @Suppress("MagicNumber")
    private fun playLongSegment() {
        animation.speed = 1F
        animation.setMinAndMaxFrame(0, 853)
    }

    fun playAndNotify() {
        playLongSegment()
        animation.playAnimation()

        // The listener is attached after playback starts and is never removed, so every later end
        // of this view also reaches the callback.
        animation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
                animationCallBack.onFinished()
            }
        })
    }
}
