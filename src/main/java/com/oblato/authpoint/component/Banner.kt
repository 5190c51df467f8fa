/*
 * Displays a message next to an icon, styled from XML attributes. The constructor reads the
 * message, the message colour, a background colour and an icon resource, falling back to the
 * colour resources and the info drawable. It then passes them all to updateContent, which writes
 * them into the inflated views.
 */
package com.oblato.authpoint.component

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.oblato.authpoint.R

class Banner(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val messageColor: Int = ContextCompat.getColor(context, R.color.c_banner_message)
    private val backgroundColor: Int = ContextCompat.getColor(context, R.color.c_banner_background)
    /**
     * Default icon used when the XML gives no icon attribute.
     */
    private val iconResId: Int = R.drawable.ic_info

    init {
        inflate(context, R.layout.c_banner, this)

        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner)
        val messageToDisplay = array.getString(R.styleable.Banner_message)
        val messageColorToDisplay: Int = array.getColor(R.styleable.Banner_message_color, messageColor)
        val backgroundColorToDisplay: Int = array.getColor(R.styleable.Banner_background_color, backgroundColor)
        // getResourceId returns iconResId when the attribute is absent.
        val resId: Int = array.getResourceId(R.styleable.Banner_icon, iconResId)

        updateContent(messageToDisplay, messageColorToDisplay, backgroundColorToDisplay, resId)

        array.recycle()
    }

    /**
     * Called only from the constructor, so the content is fixed once the view is built; a null
     * message leaves the text empty.
     */
    private fun updateContent(message: String?, messageColorToDisplay: Int, backgroundColorToDisplay: Int, resId: Int) {
        val messageView = findViewById<TextView>(R.id.c_banner_message)
        messageView.text = message
        findViewById<TextView>(R.id.c_banner_message).setTextColor(messageColorToDisplay)
        findViewById<TextView>(R.id.c_banner_message).setBackgroundColor(backgroundColorToDisplay)
        // The icon is applied as the view's background, not as its image source.
        findViewById<AppCompatImageView>(R.id.c_banner_icon).setBackgroundResource(resId)
    }
}
