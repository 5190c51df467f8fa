/*
 * Asks the user to confirm migrating all tokens, behind an agreement checkbox. setMigrationTarget
 * must be called before the view is created, because onCreateView hands the stored TokenView and
 * this fragment to a DialogConfirmHandler. Yes only notifies that handler, which can use
 * isAgreementChecked and tintAgreementText through the contract. No closes the dialog.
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
import com.oblato.authpoint.presenter.DialogConfirmHandler;
import com.oblato.authpoint.presenter.TokenView;

public class MigrateAllFragment extends BaseDialogFragment implements ViewContract.MigrateAllContract {

    private TokenView migrationTarget;

    private DialogConfirmHandler presenter;

    private CheckBox agreementCheckBox;

    /**
     * Initialize UI views and set up their event listeners
     */
    private void initViews(View view) {
        Button migrateNoButton = view.findViewById(R.id.btn_no);
        Button migrateYesButton = view.findViewById(R.id.btn_yes);

        migrateNoButton.setOnClickListener(v -> dismissDialog());
        migrateYesButton.setOnClickListener(v -> presenter.onDialogConfirm());

        agreementCheckBox = view.findViewById(R.id.cb_migrate_agreement);
    }

    public void setMigrationTarget(TokenView tokenPresenter) {
        this.migrationTarget = tokenPresenter;
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.onCreate(savedInstanceState);
        // A missing target closes the dialog, but the setup carries on and the handler is still
        // created with null.
        if (migrationTarget == null) {
            dismiss();
        }
        View view = inflater.inflate(R.layout.fragment_migrate_all, container, false);
        presenter = new DialogConfirmHandler(migrationTarget, this);
        requestNoTitle();

        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the dialog, so it does not outlive the screen going to the background.
        dismissDialog();
    }

    @Override
    public void tintAgreementText() {
        // Highlights the agreement label in the primary color.
        agreementCheckBox.setTextColor(getResources().getColor(R.color.color_primary));
    }

    @Override
    public boolean isAgreementChecked() {
        return agreementCheckBox.isChecked();
    }
}
