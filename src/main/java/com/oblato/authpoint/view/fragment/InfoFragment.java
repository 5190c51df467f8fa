/*
 * Shows read-only details for one token in one of two layouts. setToken must be called first.
 * onCreateView builds a TokenInfoPresenter and passes it the token, and whichever callback the
 * presenter makes decides the layout. onInfo shows the second content group and hides the first,
 * while onDetails does the reverse, so only one group is visible at a time. Closing and pausing
 * both dismiss the dialog.
 */
package com.oblato.authpoint.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.Tuple;
import com.oblato.authpoint.model.TokenDetails;
import com.oblato.authpoint.presenter.TokenInfoPresenter;
import com.oblato.authpoint.presenter.TokenUpdateListener;
import com.oblato.authpoint.view.component.TextView;

public class InfoFragment extends BaseDialogFragment implements ViewContract.InfoContract {

    private TokenUpdateListener infoPresenter;

    private LinearLayout wgContent;

    private LinearLayout tpContent;

    private TextView serialNumberView;

    private TextView regionView;

    private TextView pushStatusView;

    private TextView pushIdView;

    private TextView thirdPartyTimeView;

    private TextView authpointTimeView;

    private TextView providerView;

    private TextView emailView;

    private AccountConfig token;

    /**
     * Initialize UI views and set up their event listeners
     */
    private void initViews(View view) {
        wgContent = view.findViewById(R.id.layout_content_wg);
        tpContent = view.findViewById(R.id.layout_content_tp);
        serialNumberView = view.findViewById(R.id.tv_serial_number);
        regionView = view.findViewById(R.id.tv_was_region);
        pushStatusView = view.findViewById(R.id.tv_push_status);
        pushIdView = view.findViewById(R.id.tv_push_id);
        thirdPartyTimeView = view.findViewById(R.id.tv_time_reference_third_party);
        authpointTimeView = view.findViewById(R.id.tv_time_reference_authpoint);
        providerView = view.findViewById(R.id.tv_provider);
        emailView = view.findViewById(R.id.tv_email);

        Button closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> dismissDialog());
    }

    @Override
    public void onInfo(Tuple tuple) {
        // Both groups' visibility is set on each call, so a later callback replaces the earlier
        // layout.
        wgContent.setVisibility(View.GONE);
        tpContent.setVisibility(View.VISIBLE);
        // The tuple's serial fills the provider view, its alias the email view and its token the
        // third-party time view.
        providerView.setText(tuple.getSerial());
        emailView.setText(tuple.getAlias());
        thirdPartyTimeView.setText(tuple.getToken());
    }

    public void setToken(AccountConfig token) {
        this.token = token;
    }

    @Override
    public void onDetails(TokenDetails infoTuple) {
        // Only the group fields are filled here; the provider, email and third-party time views
        // keep their earlier text.
        wgContent.setVisibility(View.VISIBLE);
        tpContent.setVisibility(View.GONE);
        serialNumberView.setText(infoTuple.getSerialNumber());
        regionView.setText(infoTuple.getRegion());
        pushStatusView.setText(infoTuple.getPushStatus());
        pushIdView.setText(infoTuple.getPushId());
        authpointTimeView.setText(infoTuple.getTimeReference());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        // Closing does not stop the setup, so the presenter below still receives a null token.
        if (token == null) {
            dismiss();
        }

        infoPresenter = new TokenInfoPresenter(this);

        initViews(view);

        requestNoTitle();

        // Runs after initViews, because the presenter calls back into onInfo or
        // onDetails, which use the views.
        infoPresenter.onTokenUpdated(token);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the dialog, so it is not shown again when the user returns.
        dismissDialog();
    }
}
