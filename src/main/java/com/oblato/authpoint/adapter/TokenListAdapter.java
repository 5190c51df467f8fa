/*
 * Sectioned adapter that holds the token and tip lists and feeds them to the shared
 * OtpRefreshTimer. saveOrder hands the timer the tokens followed by the tips, with the key pair
 * from the settings store. load calls saveOrder and starts the timer, reloadAndSave calls it and
 * resets ticks, and stop stops the timer. Drag moves arrive through onItemMoved and are applied
 * only within one section. Every TokenItemHolder that gets bound is remembered, so refreshVisible
 * can re-run its lock check.
 */
package com.oblato.authpoint.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.DeviceStore;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.OtpSession;
import com.oblato.authpoint.service.SettingsStoreImpl;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.OtpRefreshTimer;

import java.util.ArrayList;
import java.util.List;

public class TokenListAdapter extends SectionedRecyclerViewAdapter implements ItemMoveListener {

    private ViewContract context;
    private List<AccountConfig> tips;
    private List<AccountConfig> tokens;
    private final List<TokenItemHolder> items = new ArrayList<>();

    public TokenListAdapter(ViewContract context) {
        this.context = context;
        tokens = new ArrayList<>();
        tips = new ArrayList<>();

        // Clears earlier timer state; the load that follows hands the timer the two empty lists.
        OtpRefreshTimer.getInstance().clearAll();

        load();
    }

    private void saveOrder() {
        // Tokens first, then tips: this is the order the timer receives.
        List<AccountConfig> all = new ArrayList<>();
        if (tokens != null) {
            all.addAll(tokens);
        }
        if (tips != null) {
            all.addAll(tips);
        }
        OtpSession settings = new SettingsStoreImpl(context.getRealm());
        try {
            OtpRefreshTimer.getInstance().setTokens(all, settings.getKeyPair());
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    /**
     * Moves one element by adjacent swaps in the store. From 1 to 3 it calls reorder(1,2) then
     * reorder(2,3); from 3 to 1 it calls reorder(3,2) then reorder(2,1). Any tag other than
     * TAG_SECTION_WG selects the tips list.
     */
    private void moveItems(String tag, int fromPosition, int toPosition) {
        DeviceStore tokenStore = new AccountTokenStore(context.getRealm());
        List<AccountConfig> target = tag.equals(Constants.TAG_SECTION_WG) ? tokens : tips;
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                int swap = i + 1;
                tokenStore.reorder(target, i, swap);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                tokenStore.reorder(target, i, i - 1);
            }
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Both sections are cast to TokenSection, so every section in this adapter must be one.
        TokenSection section1 = (TokenSection) getSectionForPosition(fromPosition);
        TokenSection section2 = (TokenSection) getSectionForPosition(toPosition);
        int sPosition = getPositionInSection(fromPosition);
        // A source without an in-section index is ignored, and no notify is sent.
        if (sPosition < 0) {
            return;
        }
        int targetPosition = getPositionInSection(toPosition);
        boolean sameSection = section1.equals(section2);
        //It has no sense to move an element out of the range
        if (sameSection && targetPosition >= 0) {
            final String tag = section1.getSectionTitle();
            // The data is reordered before the notify, so the list already matches it when the
            // move is shown.
            moveItems(tag, sPosition, targetPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (holder instanceof TokenItemHolder) {
            TokenItemHolder tokenHolder = (TokenItemHolder) holder;
            // Holders are compared by creation stamp, so a recycled holder is added only once;
            // entries are never removed here.
            if (!items.contains(tokenHolder)) {
                items.add(tokenHolder);
            }
        }
    }

    public void refreshVisible() {
        // The ViewContract must also be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> {
            for (int i = 0; i < items.size(); i++) {
                if (i < items.size()) {
                    TokenItemHolder item = items.get(i);
                    if (item != null) {
                        item.refresh();
                    }
                }
            }
        });
    }

    public List<AccountConfig> getTokens() {
        return tokens;
    }

    public List<AccountConfig> getTips() {
        return tips;
    }

    public void reloadAndSave() {
        saveOrder();
        OtpRefreshTimer.getInstance().resetTicks();
    }

    /**
     * Null lists become empty ones. Only the references are stored; the timer sees them at the
     * next saveOrder, through reloadAndSave or load.
     */
    public void setItems(List<AccountConfig> tokens, List<AccountConfig> tips) {
        if (tokens == null) {
            tokens = new ArrayList<>();
        }
        if (tips == null) {
            tips = new ArrayList<>();
        }
        this.tokens = tokens;
        this.tips = tips;
    }

    public void load() {
        saveOrder();
        OtpRefreshTimer.getInstance().start();
    }

    public void stop() {
        OtpRefreshTimer.getInstance().stop();
    }
}
