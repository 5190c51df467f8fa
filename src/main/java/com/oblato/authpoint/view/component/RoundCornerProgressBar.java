/*
 * Draws the progress fill for BaseRoundCornerProgressBar. The hooks for attributes, setup and
 * drawing are left empty here. drawProgress gives the fill layout a solid drawable with equal
 * rounded corners and sets its width in proportion to progress over max, inside the padding.
 */
package com.oblato.authpoint.view.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblato.authpoint.R;

public class RoundCornerProgressBar extends BaseRoundCornerProgressBar
{
    public RoundCornerProgressBar(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundCornerProgressBar(final Context context,
                                  final AttributeSet attrs,
                                  int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyAttributes(final Context context, final AttributeSet attrs) {}

    @Override
    protected void initView() {}

    @Override
    protected void onViewDraw() {}

    @Override
    protected void drawProgress(LinearLayout layout,
                                float max,
                                float progress,
                                float totalWidth,
                                int radius,
                                int padding,
                                int color,
                                boolean isSecondaryProgress)
    {
        float[]         raddi = new float[8];
        GradientDrawable drawable = this.createGradientDrawable(color);
        // Integer division: a radius of 20 and padding of 5 give 20 - 2 = 18.
        int r = radius - padding / 2;

        // The eight values are x and y radii for the four corners, all set to the same r.
        raddi[0] = r;
        raddi[1] = r;
        raddi[2] = r;
        raddi[3] = r;
        raddi[4] = r;
        raddi[5] = r;
        raddi[6] = r;
        raddi[7] = r;
        drawable.setCornerRadii(raddi);
        layout.setBackground(drawable);

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The width available inside the padding on both sides is scaled by progress/max. For
        // example, a total of 300, padding 10, max 100 and progress 25 give 280 / 4 = 70. With
        // progress 0 the float division gives infinity, and the width becomes 0.
        int          progressWidth = (int)((totalWidth - padding * 2) / (max / progress));

        params.width = progressWidth;
        layout.setLayoutParams(params);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.round_corner_progress_bar;
    }
}
