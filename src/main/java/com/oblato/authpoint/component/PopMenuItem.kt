/*
 * Immutable data for one menu row: id, title, badge count, counter visibility, an optional icon
 * and an optional tap action.
 */
package com.oblato.authpoint.component

import android.graphics.drawable.Drawable

class PopMenuItem(
    val itemId: Int,
    val title: String,
    val badgeCount: Int,
    val displayCounter: Boolean,
    val icon: Drawable?,
    val action:MenuItemAction?
)
