package com.oblato.authpoint.view.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.oblato.authpoint.R;

/**
 * Base of the rounded progress bars: it inflates the subclass layout (background, secondary and
 * primary progress layouts) and lets the subclass size and paint the progress layouts. Progress
 * runs from 0 to max (1 by default: a fraction of the period).
 */
public abstract class BaseRoundCornerProgressBar extends LinearLayout {
    private LinearLayout backgroundLayout, progressLayout, secondaryProgressLayout;
    private float max = 1f, progress, secondaryProgress;
    private int radius = 10, padding = 2;
    private int backgroundColor, progressColor, secondaryProgressColor;

    public BaseRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public BaseRoundCornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        backgroundColor = ContextCompat.getColor(context, R.color.light_grey);
        progressColor = ContextCompat.getColor(context, R.color.color_primary);
        secondaryProgressColor = ContextCompat.getColor(context, R.color.grey);
        LayoutInflater.from(context).inflate(getLayoutResId(), this);
        backgroundLayout = findViewById(R.id.layout_background);
        progressLayout = findViewById(R.id.layout_progress);
        secondaryProgressLayout = findViewById(R.id.layout_secondary_progress);
        applyAttributes(context, attrs);
        initView();
    }

    protected abstract void applyAttributes(Context context, AttributeSet attrs);

    protected abstract void initView();

    protected abstract void onViewDraw();

    protected abstract void drawProgress(LinearLayout layout, float max, float progress, float totalWidth,
                                         int radius, int padding, int color, boolean isSecondaryProgress);

    public abstract int getLayoutResId();

    protected GradientDrawable createGradientDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::drawAll);
    }

    private void drawAll() {
        GradientDrawable background = createGradientDrawable(backgroundColor);
        background.setCornerRadius(radius);
        backgroundLayout.setBackground(background);
        backgroundLayout.setPadding(padding, padding, padding, padding);
        float totalWidth = getWidth();
        if (totalWidth <= 0) return;
        drawProgress(progressLayout, max, progress, totalWidth, radius, padding, progressColor, false);
        drawProgress(secondaryProgressLayout, max, secondaryProgress, totalWidth, radius, padding, secondaryProgressColor, true);
        onViewDraw();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        if (max >= 0) this.max = max;
        if (progress > this.max) progress = this.max;
        drawAll();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        drawAll();
    }
}
