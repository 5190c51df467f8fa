/*
 * Yes/no dialog shown before a backup or restore. init must be called before the dialog is shown,
 * because it stores the action code and backup key that onCreateView passes to
 * ErrorDialogPresenter. Confirm is handed to the presenter and cancel only closes the dialog,
 * while showBackupWarning and showBackupConfirm set the question and message text.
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
import com.oblato.authpoint.adapter.OnPositionChangeListener;
import com.oblato.authpoint.presenter.ErrorDialogPresenter;

public class ConfirmBackupRestoreFragment extends BaseDialogFragment
        implements ViewContract.ConfirmBackupContract {
    /**
     * Passed unchanged to the presenter, where its meaning is decided.
     */
    private int action;
    private ErrorDialogPresenter presenter;
    private OnPositionChangeListener backupKey;
    private TextView questionView;
    private TextView messageView;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Bind UI views
     */
    private void bindViews(View view) {
        questionView = view.findViewById(R.id.tv_confirm_question);
        messageView = view.findViewById(R.id.tv_message);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);
    }

    /**
     * Set up listeners for views
     */
    private final void setupListeners() {
        cancelButton.setOnClickListener(v -> dismissDialog());
        // presenter is read when the button is clicked, so assigning it after setupListeners is
        // enough.
        confirmButton.setOnClickListener(v -> presenter.onConfirm());
    }

    @Override
    public void showBackupWarning() {
        questionView.setText(getResources().getString(R.string.confirm_restore_question));
        // The warning shows only the question; the message view is hidden.
        messageView.setVisibility(View.GONE);
    }

    @Override
    public void showBackupConfirm() {
        questionView.setText(getResources().getString(R.string.confirm_backup_question));
        messageView.setText(getResources().getString(R.string.confirm_backup_message));
    }

    /**
     * Initiate backup or restore function
     *
     * @param action the requested action, passed to the presenter
     */
    public void init(int action, OnPositionChangeListener backupKey) {
        this.action = action;
        this.backupKey = backupKey;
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
        // Without init, as after recreation, there is no key and the dialog is dismissed; the view
        // is still built.
        if (backupKey == null) {
            dismiss();
        }
        final View values = inflater.inflate(R.layout.fragment_confirm_backup_restore, container, false);
        requestNoTitle();
        bindViews(values);
        setupListeners();
        // The presenter is made last, after the views it may write to are bound.
        presenter = new ErrorDialogPresenter(this, backupKey, action);
        return values;
    }

    /**
     * Dismiss the dialog when the fragment is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed on every pause; the values from init are not saved anywhere in this
        // class.
        dismissDialog();
    }
}
