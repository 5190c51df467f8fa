/*
 * Recolours a drawable in place, but only shape and gradient drawables; any other type is left
 * unchanged.
 */
package com.oblato.authpoint.component

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable

fun Drawable.overrideColor(color: Int) {
    when (this) {
        is ShapeDrawable -> {
            paint.color = color
        }
        is GradientDrawable -> {
            setColor(color)
        }
    }
}
