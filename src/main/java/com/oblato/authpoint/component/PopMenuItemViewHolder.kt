/*
 * Caches the title, badge and icon views of one inflated menu row. MenuAdapter looks them up once,
 * stores the holder in the row's tag and reuses it whenever the row is recycled.
 */
package com.oblato.authpoint.component

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblato.authpoint.R

class PopMenuItemViewHolder(menuItemLayoutView: View) {
    public val titleView: TextView = menuItemLayoutView.findViewById<TextView>(R.id.c_popmenuitem_title)
    public val badgeView: Badge = menuItemLayoutView.findViewById<Badge>(R.id.c_popmenuitem_badge)
    public val iconView: ImageView = menuItemLayoutView.findViewById<ImageView>(R.id.c_popmenuitem_right_icon)
}
