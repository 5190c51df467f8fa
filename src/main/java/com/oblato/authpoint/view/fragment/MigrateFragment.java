/*
 * Asks the user to confirm migrating a single token. The target comes from the one-argument
 * constructor and the token from setToken; if either is missing when the view is created, the
 * dialog closes. onCreateView wraps the target and this fragment in a ConfirmationListener. Yes
 * passes the token to it, while No just closes.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.presenter.ConfirmationCallback;
import com.oblato.authpoint.presenter.ConfirmationListener;
import com.oblato.authpoint.presenter.TokenView;

public class MigrateFragment extends BaseDialogFragment implements ViewContract.MigrateContract {

    private TokenView migrationTarget;

    private ConfirmationCallback migrationPresenter;

    private AccountConfig token;

    public MigrateFragment() {

    }

    @SuppressLint("ValidFragment")
    public MigrateFragment(TokenView migrationTarget) {
        this.migrationTarget = migrationTarget;
    }

    /**
     * Initialize UI views and configure their listeners
     */
    private void initViews(View view) {
        Button migrateNoButton = view.findViewById(R.id.btn_no);
        Button migrateYesButton = view.findViewById(R.id.btn_yes);

        migrateNoButton.setOnClickListener(v -> dismissDialog());
        // The token is read at click time, so a later setToken call changes what gets passed.
        migrateYesButton.setOnClickListener(v -> migrationPresenter.onSelected(token));
    }

    public void setToken(AccountConfig token) {
        this.token = token;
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
        View view = inflater.inflate(R.layout.fragment_migration, container, false);
        // Dismissal does not end this method; the presenter and the buttons are still set up.
        if (token == null || migrationTarget == null) {
            dismiss();
        }
        migrationPresenter = new ConfirmationListener(migrationTarget, this);
        requestNoTitle();

        initViews(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always dismisses, so the dialog is not restored when the app returns.
        dismissDialog();
    }
}
