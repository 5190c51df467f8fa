/*
 * Receives the end notice from LongAnimationPlayer's segment.
 */
package com.oblato.authpoint.view.component

interface IntroAnimationCallback {
    fun onFinished()
}
