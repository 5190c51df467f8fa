/*
 * Drives a Lottie view through fixed frame ranges. The intro segment plays as soon as the
 * controller is built. rewind runs a middle segment backward. playFastThenNotify plays a long
 * segment at higher speed, then reports completion once through the ReverseAnimationCallback.
 */
package com.oblato.authpoint.view.component

import android.animation.Animator
import com.airbnb.lottie.LottieAnimationView

class AnimationSequenceController(private val animation: LottieAnimationView, val animationCallBack: ReverseAnimationCallback) {

    init {
        // Construction starts the intro at once, so callers need no separate start call.
        start()
    }

    @Suppress("MagicNumber")
    private fun playReverse() {
        animation.speed = -1F
        // Negative speed makes the view run from frame 73 down to 36.
        animation.setMinAndMaxFrame(36, 73)
    }

    @Suppress("MagicNumber")
    private fun playIntro() {
        animation.speed = 1F
        animation.setMinAndMaxFrame(0, 36)
    }

    @Suppress("MagicNumber")
    private fun playFast() {
        animation.speed = 2.5F
        animation.setMinAndMaxFrame(0, 142)
    }

    private fun start() {
        playIntro()
        animation.playAnimation()
    }

    fun rewind() {
        playReverse()
        animation.playAnimation()
    }

    fun playFastThenNotify() {
        playFast()
        animation.playAnimation()

        animation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
                // The listener removes itself before notifying, so a later end of this view does
                // not call onFinished again.
                this@AnimationSequenceController.animation.removeAnimatorListener(this)
                animationCallBack.onFinished()
            }
        })
    }
}
