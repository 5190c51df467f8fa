/*
 * Builds and shows a popup list menu tied to an anchor view. show wraps a ListView in a focusable
 * PopupWindow and feeds it a MenuAdapter. The adapter recycles rows through PopMenuItemViewHolder
 * tags and binds the title, badge and icon of each PopMenuItem. Tapping a row calls that item's
 * MenuItemAction and then closes the popup. On API 24 and later the popup is right-aligned in the
 * window using getWindowSize and dpToPx; on older APIs it drops down below the anchor.
 */
package com.oblato.authpoint.component

import android.app.Activity
import android.content.res.Resources
import android.graphics.Insets
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Size
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsets.Type
import android.view.WindowManager
import android.view.WindowMetrics
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.oblato.authpoint.R

class PopMenu(val activity: Activity) {

    /**
     * Row views come from menuItemLayoutRes, which is read each time a new row is inflated.
     */
    inner class MenuAdapter(private val items: ArrayList<PopMenuItem>) : BaseAdapter() {
        override fun getView(index: Int, view: View?, viewGroup: ViewGroup): View {
            val newView: View
            var holder: PopMenuItemViewHolder

            // A recycled row already carries its holder in its tag, so the findViewById lookups
            // run only once per inflated row.
            if (view != null) {
                newView = view
                holder = view.tag as PopMenuItemViewHolder
            } else {
                // Inflated without a parent, so the row root's layout params are not resolved
                // against the ListView.
                newView = activity.layoutInflater.inflate(menuItemLayoutRes, null)
                holder = PopMenuItemViewHolder(newView)
                newView.tag = holder
            }

            bindView(index, holder)
            return newView
        }

        override fun getItem(position: Int): PopMenuItem {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            val item: PopMenuItem = getItem(position)
            // Reports the item's own id rather than its position.
            return item.itemId.toLong()
        }

        override fun getCount(): Int {
            return items.size
        }

        private fun bindView(index: Int, holder: PopMenuItemViewHolder) {
            val item = getItem(index)
            holder.titleView.text = item.title
            // pass default counter value when menu is opened
            holder.badgeView.updateCount(item.badgeCount, item.displayCounter)

            val iconDrawable = item.icon
            // Rows without an icon hide the image view, so a recycled row does not keep a previous
            // icon.
            if(iconDrawable != null)
            {
                holder.iconView.setImageDrawable(iconDrawable)
                holder.iconView.visibility = View.VISIBLE
            }
            else
            {
                holder.iconView.visibility = View.GONE
            }
        }
    }

    /**
     * Uses the system display density; for example, 250 dp at density 2.75 gives 687.5, which
     * rounds to 688 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density: Float = Resources.getSystem().displayMetrics.density
        return Math.round(dp * density)
    }

    private fun getWindowSize(activity: Activity): Size {
        // API < 30 => WM.defaultDisplay
        // API 30+ => WindowMetrics / WindowInsets (currentWindowMetrics / getInsetsIgnoringVisibility)
        val windowManager: WindowManager = activity.getSystemService(Activity.WINDOW_SERVICE) as WindowManager

        // Below API 30 the full display size is used, and no insets are subtracted.
        if (Build.VERSION.SDK_INT < 30) {
            val display: Display = windowManager.getDefaultDisplay()
            return Size(display.width, display.height)
        } else {
            val windowMetrics: WindowMetrics = windowManager.getCurrentWindowMetrics()
            val windowInsets: WindowInsets = windowMetrics.getWindowInsets()
            // Insets are taken ignoring visibility, so a hidden navigation bar is still
            // subtracted.
            val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                Type.navigationBars() or Type.displayCutout()
            )

            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom

            val bounds: Rect = windowMetrics.getBounds()
            // Width without the navigation bar and cutout; for example, 1080 px bounds with a 0
            // left inset and a 126 right inset give 954.
            val windowWidth = bounds.width() - insetsWidth
            val windowHeight = bounds.height() - insetsHeight

            return Size(windowWidth, windowHeight)
        }
    }

    /**
     * Must be set before show, and the layout must contain the ids that PopMenuItemViewHolder
     * looks up.
     */
    var menuItemLayoutRes = R.layout.c_popmenuitem

    fun show(anchorView: View, menuItems: ArrayList<PopMenuItem>) {
        // A new popup and list are built on every call; nothing is reused between shows.
        val popup = PopupWindow(activity)
        val listView = ListView(activity)

        listView.divider = null
        listView.isClickable = true
        listView.itemsCanFocus = true
        listView.isFocusable = true

        listView.adapter = MenuAdapter(menuItems)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // Items without an action ignore taps and leave the popup open.
                val action = menuItems[index].action
                action?.let {
                    it.onItemSelected(menuItems[index].itemId)
                    popup.dismiss()
                }
            }
        }

        popup.contentView = listView
        popup.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, android.R.color.white)))
        popup.elevation = 24f
        popup.animationStyle = android.R.style.Animation_Dialog
        // dp
        popup.width = dpToPx(250)
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable so the popup receives key events and the list items can take focus.
        popup.isFocusable = true
        // Null or tap outside dismiss action
        popup.isOutsideTouchable = true
        popup.isTouchable = true

        // PopupWindow.showAsDropDown() (anchor view) uses (x, y) offsets relative to the parent view.
        // It repositions the view inside the parent view boundaries.
        // PopupWindow.showAtLocation() (gravity) uses (x, y) offsets relative to the whole screen
        // (or the parent window on the current display if parent is set).
        // It positions the view on the full screen ignoring parent view boundaries.
        if (Build.VERSION.SDK_INT < 24) {
            // On older APIs the popup is placed below the anchor, inside the anchor's parent.
            popup.showAsDropDown(anchorView)
        } else {
            // Anchor view location in the window
            val offsetLoc = intArrayOf(0, 0)
            // Only the anchor's top coordinate in the window is used, as the popup's y.
            anchorView.getLocationInWindow(offsetLoc)
            // Window width without navigation bar and display cutout insets
            val screenWidth: Int = getWindowSize(activity).width
            val parentView: View = activity.window.decorView
            // x puts the popup's right edge 4 dp from the window's right edge; with a 1080 px
            // width at density 2.75, x = 1080 - 688 - 11 = 381.
            popup.showAtLocation(
                parentView,
                Gravity.NO_GRAVITY,
                screenWidth - popup.width - dpToPx(4),
                offsetLoc[1]
            )
        }
    }
}
