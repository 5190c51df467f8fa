/*
 * Shows a yes/no dialog that asks whether to discard a pending transaction, then reports the
 * choice to the host activity. The token and listener come in through the two-argument
 * constructor. The no-argument constructor leaves the listener null, which makes onCreateView
 * close the dialog. Each button dismisses first and then calls the host only if it implements
 * ViewContract.TransactionListener, so a host without that interface just sees the dialog close.
 */
package com.oblato.authpoint.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;

@SuppressLint("ValidFragment")
public class ConfirmTransactionDiscardingFragment extends BaseDialogFragment implements ViewContract {

    private TokenEventListener tokenPresenter;
    private AccountConfig token;

    public ConfirmTransactionDiscardingFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ConfirmTransactionDiscardingFragment(AccountConfig token, TokenEventListener tokenPresenter) {
        this.tokenPresenter = tokenPresenter;
        this.token = token;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_confirm_transacation_discarting, container, false);
        // dismiss() does not return from this method, so both buttons below are still wired to
        // their listeners.
        if (tokenPresenter == null) {
            dismiss();
        }
        Button buttonYes = view.findViewById(R.id.btn_yes);
        Button buttonNo = view.findViewById(R.id.btn_no);
        buttonYes.setOnClickListener(v->{
            dismiss();
            if(getHostActivity() instanceof ViewContract.TransactionListener) {
                ((ViewContract.TransactionListener) getHostActivity()).onTransactionDiscarded();
            }
        });
        // "No" resumes the transaction with the fixed request code 1010 and the same token and
        // listener the dialog was built with.
        buttonNo.setOnClickListener(v -> {
            dismiss();
            if(getHostActivity() instanceof ViewContract.TransactionListener) {
                ((ViewContract.TransactionListener) getHostActivity()).resumeTransaction(1010, token, tokenPresenter);
            }
        });
        requestNoTitle();
        return view;
    }
}
