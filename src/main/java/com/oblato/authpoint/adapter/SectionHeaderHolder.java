/*
 * View holder for a section header. It finds the title text and the push-check text inside the
 * check component, and tints that text with the accent colour once, at construction. The section
 * then sets the title and a click listener on the check text.
 */
package com.oblato.authpoint.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;

public class SectionHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;

    private final TextView pushCheckText;
    private final View checkPushComponent;

    public SectionHeaderHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        checkPushComponent = itemView.findViewById(R.id.check_push_component);
        // Searched only inside the check component, so the layout must nest tv_check_push under
        // check_push_component.
        pushCheckText = checkPushComponent.findViewById(R.id.tv_check_push);
        applyAccentColor();
    }

    private void applyAccentColor() {
        int accent = itemView.getContext().getResources().getColor(R.color.color_accent);
        pushCheckText.setTextColor(accent);
    }

    public void setCheckListener(View.OnClickListener onClickListener) {
        pushCheckText.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
