package com.oblato.authpoint.adapter;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.Constants;

import java.util.List;

/**
 * Section for third-party tokens. It differs from the OblaTo section only in title, layout,
 * tag and the list taken from the selection handler.
 */
public class ThirdPartySection extends TokenSection {

    public ThirdPartySection(ViewContract context, TokenListAdapter itemChangeListener, TokenMenuListener menuItemListener) {
        super(R.string.section_third_party_tokens, R.layout.section_thirdparty, context, itemChangeListener, menuItemListener);
    }

    @Override
    public String getSectionTitle() {
        return Constants.TAG_SECTION_TP;
    }

    @Override
    public List<AccountConfig> getItems() {
        return selectionHandler.getTips();
    }
}
