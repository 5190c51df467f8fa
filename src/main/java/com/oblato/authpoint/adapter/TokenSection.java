/*
 * Base for one section of token rows in a sectioned RecyclerView. Each row uses the item_token
 * layout, while the header layout id comes from the subclass, and rows come from the subclass's
 * getItems. The constructor resolves the title string through the host's context. Both binding and
 * the item count treat a null selectionHandler as an empty section, so no rows appear until one is
 * supplied.
 */
package com.oblato.authpoint.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;

import java.util.List;

public abstract class TokenSection extends Section {

    protected TokenMenuListener listener;
    protected TokenListAdapter selectionHandler;
    protected ViewContract host;
    protected String title;

    TokenSection(int title, int layoutId,
                      ViewContract f,
                      TokenListAdapter selectionHandler, TokenMenuListener listener) {
        // The section parameters must reach the super constructor before any field is set, so the
        // builder is filled in by a static helper inside the super call.
        super(configureBuilder(SectionParameters.builder(), layoutId).build());
        this.title = f.getContext().getResources().getString(title);
        this.listener = listener;
        this.selectionHandler = selectionHandler;
        this.host = f;
    }

    private static SectionParameters.Builder configureBuilder(SectionParameters.Builder builder, int layoutId) {
        builder.itemResourceId(R.layout.item_token);
        builder.headerResourceId(layoutId);
        return builder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This guards against a position past the end of a list that has shrunk since layout. With
        // a null handler, nothing is bound.
        if(this.selectionHandler == null || position >= this.getItems().size()) {
            return;
        }

        TokenItemHolder textHolder = (TokenItemHolder) viewHolder;

        AccountConfig tokenModel = this.getItems().get(position);
        if(tokenModel == null) return;

        // RecyclerView reuses holders across positions, so every bind passes the current model and
        // listener before refresh is called.
        textHolder.bind(tokenModel, this.listener);
        textHolder.refresh();
    }

    /**
     * This returns 0 for every section and is not declared as an override here.
     */
    public int getHeaderCount() {
        return 0;
    }

    /**
     * Zero rows while selectionHandler is null, matching the early return in onBindItemViewHolder.
     */
    @Override
    public int getContentItemsTotal() {
        if(this.selectionHandler != null)
            return this.getItems().size();
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        // Each holder receives the host view contract, so holders can reach the same host as the
        // section.
        return new TokenItemHolder(itemView, this.host);
    }

    public abstract List<AccountConfig> getItems();
    public abstract String getSectionTitle();
}
