/*
 * Notified when AnimationSequenceController's fast segment finishes.
 */
package com.oblato.authpoint.view.component

interface ReverseAnimationCallback {
    fun onFinished()
}
