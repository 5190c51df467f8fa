/*
 * Shows a small counter bubble that hides itself when the count is not positive. The constructor
 * inflates the badge layout and reads XML attributes, falling back to default colours. It tints
 * the text and background, then either shows a "!" warning or passes the parsed count to
 * updateCount. updateCount sets the text and visibility, and can run a circular reveal when a
 * hidden badge is shown as a warning.
 */
package com.oblato.authpoint.component

import android.animation.Animator
import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oblato.authpoint.R

class Badge(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Fallback colours, used when the XML omits counter_color or background_color.
     */
    private val counterColor: Int = ContextCompat.getColor(context, R.color.c_badge_counter_color)
    private val backgroundColor: Int = ContextCompat.getColor(context, R.color.c_badge_background)
    /**
     * Last value passed to updateCount; it stays 0 when the constructor takes the warning branch,
     * because updateCount is not called there.
     */
    var count: Int = 0

    init {
        // Inflation must come first so the findViewById calls below can find the layout's
        // children.
        inflate(context, R.layout.c_badge, this)
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.Badge)
        val counterToDisplay: String? = array.getString(R.styleable.Badge_counter)
        val counterColorToDisplay: Int = array.getColor(R.styleable.Badge_counter_color, counterColor)
        val backgroundColorToDisplay: Int = array.getColor(R.styleable.Badge_background_color, backgroundColor)
        val displayCounter: Boolean = array.getBoolean(R.styleable.Badge_displayCounter, true)
        val mustBeWarning: Boolean = array.getBoolean(R.styleable.Badge_mustBeWarning, false)

        val textView = findViewById<TextView>(R.id.c_badge_counter)
        textView.setTextColor(counterColorToDisplay)
        val layoutView = findViewById<FrameLayout>(R.id.c_badge_layout)
        // Recolours the layout's existing background drawable in place; only shape or gradient
        // drawables change.
        layoutView.background.overrideColor(backgroundColorToDisplay)
        if (mustBeWarning) {
            textView.text = "!"

        } else if (counterToDisplay != null) {
            // The counter attribute must hold a decimal integer, otherwise toInt throws
            // NumberFormatException.
            updateCount(counterToDisplay.toInt(), displayCounter)
        } else {
            updateCount(0, displayCounter)
        }
        // Recycled last, after every attribute has been read.
        array.recycle()
    }

    fun updateCount(newCount: Int, displayCounter: Boolean = true, mustBeWarning: Boolean = false) {
        this.count = newCount
        val layoutView = findViewById<FrameLayout>(R.id.c_badge_layout)
        // Zero and negative counts hide the badge entirely with GONE, so it takes no space.
        if (newCount > 0) {
            val textView = layoutView.findViewById<TextView>(R.id.c_badge_counter)
            // With displayCounter false the bubble stays visible but shows no text.
            if (displayCounter) textView.text = "$newCount" else textView.text = ""

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (layoutView.visibility != View.VISIBLE && mustBeWarning) {
                    // Posted so width and height are read on a later pass of the UI thread, once
                    // the view has been measured; a 40x40 px badge gives cx = cy = 20, hypot 28.28
                    // and an end radius of about 56.6.
                    layoutView.post {
                        val cx: Int = layoutView.width / 2
                        val cy: Int = layoutView.height / 2
                        val finalRadius: Float = kotlin.math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
                        // create the animator for this view
                        val anim: Animator =
                            ViewAnimationUtils.createCircularReveal(layoutView, cx, cy, 0f, finalRadius * 2)
                        anim.duration = 1000

                        // make it visible and start the animation
                        layoutView.visibility = View.VISIBLE
                        anim.start()
                    }
                } else {
                    // The badge is already visible or the call is not a warning, so it is shown at
                    // once without animation.
                    layoutView.visibility = View.VISIBLE
                }
            } else {
                layoutView.visibility = View.VISIBLE
            }
        } else {
            layoutView.visibility = View.GONE
        }
    }

}
