/*
 * Token list section that shows the selection handler's token list, tagged with TAG_SECTION_WG.
 * Its header holder is built by getHeaderViewHolder and bound with the section title and a click
 * listener for the header's check text. That listener comes from setClickListener; until it is
 * set, the header gets null.
 */
package com.oblato.authpoint.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.Constants;

import java.util.List;

public class OblaToSection extends TokenSection {

    private View.OnClickListener onClickListener;

    public OblaToSection(ViewContract context, TokenListAdapter itemChangeListener, TokenMenuListener menuItemListener) {
        super(R.string.section_oblato_tokens, R.layout.section_authpoint, context, itemChangeListener, menuItemListener);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // The cast relies on getHeaderViewHolder having built this holder, so any other holder type here
        // throws ClassCastException.
        SectionHeaderHolder view = (SectionHeaderHolder) holder;
        view.setTitle(title);
        // Passes whatever listener was stored last, so a listener set after this bind only takes
        // effect when the header is bound again.
        view.setCheckListener(onClickListener);
    }


    @Override
    public String getSectionTitle() {
        // TokenListAdapter.moveItems compares this tag with TAG_SECTION_WG to pick its tokens list
        // over its tips list when reordering.
        return Constants.TAG_SECTION_WG;
    }

    @Override
    public List<AccountConfig> getItems() {
        return selectionHandler.getTokens();
    }

    /**
     * True while the section lists any managed token.
     */
    public boolean hasMigratableTokens() {
        return !getItems().isEmpty();
    }

    /**
     * Only stores the listener; the header sees it at its next bind.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionHeaderHolder(view);
    }
}
