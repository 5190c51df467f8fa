/*
 * Confirms the deletion of one token behind an agreement checkbox. setToken must be called before
 * the view is created, because onCreateView builds a SelectionPresenter from the stored TokenView
 * with this fragment as its view. The Yes button hands the token to that presenter, and the delete
 * contract exposes isConfirmed and showConfirmPrompt for it to use. No only closes the dialog.
 */
package com.oblato.authpoint.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.presenter.SelectionPresenter;
import com.oblato.authpoint.presenter.TokenView;

public class DeleteFragment extends BaseDialogFragment implements ViewContract.DeleteContract {

    private TokenView tokenPresenter;

    private SelectionPresenter presenter;

    private AccountConfig token;

    private CheckBox agreementCheckBox;

    /**
     * Initialize UI views and set up their event listeners
     */
    private void initViews(View view) {
        Button deleteNoButton = view.findViewById(R.id.btn_no);
        Button deleteYesButton = view.findViewById(R.id.btn_yes);

        deleteNoButton.setOnClickListener(v -> dismissDialog());
        // The click only forwards the token given through setToken; the outcome is left to the
        // presenter.
        deleteYesButton.setOnClickListener(v -> presenter.onItemSelected(token));
        agreementCheckBox = view.findViewById(R.id.cb_delete_agreement);
    }

    public void setToken(AccountConfig token, TokenView tokenPresenter) {
        this.token = token;
        this.tokenPresenter = tokenPresenter;
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.onCreate(savedInstanceState);
        // With no TokenView the dialog is closed, but the method carries on and still builds the
        // presenter and returns an inflated view.
        if (tokenPresenter == null) {
            dismiss();
        }
        View view = inflater.inflate(R.layout.fragment_delete, container, false);

        presenter = new SelectionPresenter(tokenPresenter, this);

        requestNoTitle();

        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        // Pausing closes the dialog, so it does not survive the app going to the background or the
        // activity being recreated.
        super.onPause();
        dismissDialog();
    }

    @Override
    public void showConfirmPrompt() {
        // Recolors the checkbox label with the primary color to draw attention to the agreement.
        agreementCheckBox.setTextColor(getResources().getColor(R.color.color_primary));
    }

    @Override
    public boolean isConfirmed() {
        return agreementCheckBox.isChecked();
    }
}
