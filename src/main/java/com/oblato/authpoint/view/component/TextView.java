/*
 * Text view whose colour and font come from two custom attributes, textType and textStyle, read in
 * each constructor. textType selects one of five colours and the font family: types 1 and 2 use
 * the secondary font, and all others use the primary font with a weight chosen by textStyle. The
 * public setTypeface is a no-op, so only applyTypeface, which calls the superclass directly, can
 * change the font.
 */
package com.oblato.authpoint.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.oblato.authpoint.R;
import com.oblato.authpoint.Styleable;
import com.oblato.authpoint.util.TypefaceCache;

public class TextView extends AppCompatTextView
{
    /**
     * Both default to 0, which means content colour and regular primary font, when the attributes
     * are absent.
     */
    private int textType = 0;
    private int textStyle = 0;

    public TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // textType is read from index 1 and textStyle from index 0; the array is recycled in
        // finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                                                                 Styleable.TextView,
                                                                 0,
                                                                 0);

        try
        {
            this.textType =
                    a.getInteger(1, 0);
            this.textStyle =
                    a.getInteger(0, 0);
        }
        finally
        {
            a.recycle();
        }

        this.applyTextColor(context);
        this.applyTypeface(context);
    }

    public TextView(Context context,
                    AttributeSet attrs,
                    int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Same as the two-argument constructor, but the theme lookup also uses defStyleAttr.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                                                                 Styleable.TextView,
                                                                 defStyleAttr,
                                                                 0);

        try
        {
            this.textType =
                    a.getInteger(1, 0);
            this.textStyle =
                    a.getInteger(0, 0);
        }
        finally
        {
            a.recycle();
        }

        this.applyTextColor(context);
        this.applyTypeface(context);
    }

    /**
     * Ignores every outside request to change the typeface.
     */
    @Override
    public void setTypeface(Typeface tf) {}

    private void applyTextColor(Context context)
    {
        // Types outside 0–4 set no colour here, so the colour from XML or the theme stays.
        switch( this.textType )
        {
            case 0:
            {
                this.setTextColor(ContextCompat.getColor(context, R.color.text_content));

                break;
            }

            case 1:
            {
                this.setTextColor(ContextCompat.getColor(context, R.color.text_title));

                break;
            }

            case 2:
            {
                this.setTextColor(ContextCompat.getColor(context, R.color.text_dialog_title));

                break;
            }

            case 3:
            {
                this.setTextColor(ContextCompat.getColor(context, R.color.white));

                break;
            }

            case 4:
            {
                this.setTextColor(ContextCompat.getColor(context, R.color.color_primary_dark));

                break;
            }

            default:
            {
                break;
            }
        }
    }

    private void applyTypeface(Context context)
    {
        int typeface;

        // For example, textType 2 gives the secondary font whatever textStyle is, and textType 3
        // gives the primary font in the weight textStyle selects.
        switch( this.textType )
        {
            case 1:
            case 2:
            {
                typeface = this.getSecondaryFont();

                break;
            }

            case 3:
            {
                typeface = this.getPrimaryFont();

                break;
            }

            case 0:
            default:
            {
                typeface = this.getPrimaryFont();

                break;
            }
        }

        // The chosen string resource holds the font name, which TypefaceCache turns into a
        // Typeface.
        super.setTypeface(TypefaceCache.loadTypeface(context,
                                                     context.getString(typeface)));
    }

    private int getPrimaryFont()
    {
        switch( this.textStyle )
        {
            case 1:
            {
                return R.string.font_primary_bold;
            }

            case 2:
            {
                return R.string.font_primary_semibold;
            }

            case 0:
            default:
            {
                return R.string.font_primary_regular;
            }
        }
    }

    private int getSecondaryFont()
    {
        return R.string.font_secondary;
    }

    public int getTextStyle()
    {
        return this.textStyle;
    }

    public int getTextType()
    {
        return this.textType;
    }

    /**
     * Only stores the value; the font is applied only in the constructors, so a later call does
     * not change the displayed typeface.
     */
    public void setTextStyle(int style)
    {
        this.textStyle = style;
    }
}
