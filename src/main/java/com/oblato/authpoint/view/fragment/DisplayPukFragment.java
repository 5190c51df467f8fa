/*
 * Shows a PUK value, lets the user copy it, and on OK notifies the service and the listener. The
 * two-argument constructor stores the token and the keepPuk flag and fetches the
 * NotificationStateManager singleton as the ActivationService. setPresenter and setPuk must be
 * called before the view is created. If the no-argument constructor was used, pukService stays
 * null and the dialog closes at once.
 */
package com.oblato.authpoint.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.oblato.authpoint.R;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.view.component.TextView;

public class DisplayPukFragment extends BaseDialogFragment {

    private String puk;

    private boolean keepPuk;

    private TokenEventListener tokenPresenter;

    private ActivationService pukService;

    private AccountConfig token;

    public DisplayPukFragment() {}

    public DisplayPukFragment(AccountConfig token, boolean keepPuk) {
        this.token = token;
        this.keepPuk = keepPuk;
        pukService = NotificationStateManager.getInstance();
    }

    private boolean copyToClipboard(final String text, Context context) {
        // Passes false as the second flag to AppUtils; both callers ignore the boolean result.
        return AppUtils.copyToClipboard(text, false, context);
    }

    public void setPresenter(TokenEventListener presenter) {
        this.tokenPresenter = presenter;
    }

    public void setPuk(String puk) {
        this.puk = puk;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_puk, container, false);
        // Dismissal does not stop this method, so the view is returned before the rest of the setup.
        if (tokenPresenter == null || pukService == null) {
            dismiss();
            return view;
        }
        TextView pukView = view.findViewById(R.id.tv_puk_value);
        // The value is shown through AppUtils.formatCode, so copying takes the formatted text from
        // the view rather than the raw puk field.
        pukView.setText(AppUtils.formatCode(puk));
        pukView.setOnClickListener(v -> copyToClipboard(pukView.getText().toString(), view.getContext()));
        ImageView copyButton = view.findViewById(R.id.iv_puk_copy);
        copyButton.setOnClickListener(v -> copyToClipboard(pukView.getText().toString(), view.getContext()));
        Button okButton = view.findViewById(R.id.btn_ok);
        // On OK the service call depends on whether a token was given: with one, logAction gets
        // its device id and false; without one, setDebugMode(false) is called. Either way the
        // listener then receives keepPuk and the dialog closes.
        okButton.setOnClickListener(v -> {
            if (token != null){
                pukService.logAction(token.getDeviceId(),false);
            }
            else {
                pukService.setDebugMode(false);
            }
            tokenPresenter.onListEmptyChanged(keepPuk);
            dismissDialog();
        });
        requestNoTitle();

        return view;
    }
}
