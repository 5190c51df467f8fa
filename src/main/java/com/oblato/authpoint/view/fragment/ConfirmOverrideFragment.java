/*
 * Yes/no dialog about overriding a token. init supplies the dialog actions and the token, which
 * onCreateView hands to ActionHandler. The buttons call its onNegative and onPositive, and
 * openLink puts a given name into the token-name view.
 */
package com.oblato.authpoint.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.presenter.ActionHandler;
import com.oblato.authpoint.presenter.DialogActions;

public class ConfirmOverrideFragment extends BaseDialogFragment
        implements ViewContract.ConfirmOverrideContract {
    private TextView tokenNameView;
    /**
     * Set by init; it is null after recreation, which makes onCreateView dismiss.
     */
    private AccountConfig token;
    private DialogActions overrideRequest;
    private ActionHandler presenter;

    /**
     * Bind UI views
     */
    private void bindViews(View view) {
        tokenNameView = view.findViewById(R.id.tv_token_name);
        final Button noButton = view.findViewById(R.id.btn_no);
        Button yesButton = view.findViewById(R.id.btn_yes);
        noButton.setOnClickListener(v -> presenter.onNegative());
        yesButton.setOnClickListener(v -> presenter.onPositive());
        // Asks the presenter for details once the views are bound, so anything it writes through
        // openLink has a view to land in.
        presenter.onDetails();
    }

    @Override
    public void openLink(String name) {
        // Only sets the token-name text; nothing is opened.
        tokenNameView.setText(name);
    }

    /**
     * Set the data used by the dialog
     *
     * @param overrideRequest actions handled by the presenter
     * @param token token info
     */
    public void init(DialogActions overrideRequest, AccountConfig token) {
        this.token = token;
        this.overrideRequest = overrideRequest;
    }

    /**
     * Dismiss the current DialogFragment
     */
    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.onCreate(savedInstanceState);
        // The view is still built and the presenter made after this dismiss.
        if (token == null) {
            dismiss();
        }
        final View view = inflater.inflate(R.layout.fragment_confirm_override, container, false);
        // Unlike in the backup dialog, the presenter must exist before bindViews, which calls it
        // directly.
        presenter = new ActionHandler(this, overrideRequest, token);
        requestNoTitle();
        bindViews(view);
        return view;
    }
}
