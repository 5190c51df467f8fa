/*
 * Adapter for the list of active tokens, with a switch on each row. Rows are read from
 * AccountTokenStore on every count and every bind. Each row shows the token's label and icon, plus
 * its domain for pin-enabled tokens. The switch is locked on when the activation service's
 * updateDevice reports true, and otherwise mirrors isDeviceValid. Switch taps are debounced and
 * sent to TokenActionCallback with request code 1005, after which the switch is set again from the
 * stored validity.
 */
package com.oblato.authpoint.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.ActivationService;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.service.DeviceStore;
import com.oblato.authpoint.service.ErrorReporter;
import com.oblato.authpoint.service.NotificationStateManager;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.util.AppUtils;

import java.util.List;

public class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.TokenViewHolder> {

    private DeviceStore tokenStore;
    private ActivationService pinStore;
    private ViewContract context;
    private TokenActionCallback callback;

    public TokenAdapter(ViewContract context, TokenActionCallback callback) {
        pinStore = NotificationStateManager.getInstance();
        this.callback = callback;
        this.context = context;
        tokenStore = new AccountTokenStore(context.getRealm());
    }

    /**
     * Queried on every call rather than cached, so the store's active list must stay in step with
     * the notify calls the list receives.
     */
    private List<AccountConfig> getTokens() {
        return tokenStore.getActive();
    }

    @Override
    public void onBindViewHolder(TokenAdapter.TokenViewHolder holder, int position) {
        final AccountConfig item = getTokens().get(position);
        holder.bind(item, callback);
    }

    @Override
    public TokenAdapter.TokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_token_pin_security, parent, false);
        return new TokenViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return getTokens().size();
    }

    /**
     * Every call from this adapter passes request code 1005.
     */
    public interface TokenActionCallback {
        void onRequestDelete(int requestCode, AccountConfig item);

        void onToggle(int requestCode, AccountConfig item, boolean isChecked);
    }

    public class TokenViewHolder extends RecyclerView.ViewHolder {

        private TextView detailsView, mandatoryView;
        private DeviceRegistry pinHelper;
        private AppCompatTextView labelView;
        private ImageView iconView;
        private SwitchCompat toggleSwitch;

        TokenViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_token_label);
            iconView = itemView.findViewById(R.id.iv_token_image);
            toggleSwitch = itemView.findViewById(R.id.sw_item);
            mandatoryView = itemView.findViewById(R.id.tv_pin_mandatory);
            detailsView = itemView.findViewById(R.id.tv_token_details);
            pinHelper = CountdownController.getInstance();
        }

        void bind(AccountConfig item, TokenActionCallback callback) {
            // Drops the listener set for this holder's previous item; a new one that captures this
            // item is set at the end of bind.
            toggleSwitch.setOnClickListener(null);
            String label = item.resolveUrl();
            setLabel(label);
            // Null bytes, or bytes that decode to null, make setIcon pick a fallback icon.
            Object data = AppUtils.decodeScaledBitmap(item.getEffectiveKey(), 200, 200);
            setIcon(data, item);
            if (item.isPinEnabled()) {
                String details = item.getDomain();
                detailsView.setText(details);
                detailsView.setVisibility(View.VISIBLE);
            } else {
                detailsView.setVisibility(View.GONE);
            }

            boolean activated = false;
            try {
                // If updateDevice throws, the row is treated as not activated: the mandatory
                // marker is hidden and the switch is enabled.
                activated = pinStore.updateDevice(context.getRealm(), item);
            } catch (Exception e) {
                ErrorReporter.logThrowable(e);
            }
            setMandatoryVisible(activated);

            // An activated row is held checked and disabled, so the user cannot switch it off
            // here.
            if (activated) {
                setSwitchChecked(true);
                toggleSwitch.setEnabled(false);
            } else {
                toggleSwitch.setEnabled(true);
                try {
                    // If reading validity fails, the switch shows off.
                    setSwitchChecked(pinStore.isDeviceValid(context.getRealm(), item));
                } catch (Exception e) {
                    setSwitchChecked(false);
                    ErrorReporter.logThrowable(e);
                }
            }
            toggleSwitch.setOnClickListener(v -> {
                // Only taps that debounceClick lets through reach the callbacks.
                if (AppUtils.debounceClick(toggleSwitch)) {
                    try {
                        // By now the tap has already flipped isChecked. onRequestDelete replaces
                        // onToggle only when the new state equals the stored validity and
                        // countPending is above 0. For example, with stored validity false and the
                        // switch flipped from false to true, the two differ, so onToggle(1005,
                        // item, true) runs.
                        if (pinStore.isDeviceValid(context.getRealm(), item) == toggleSwitch.isChecked()) {
                            if (pinHelper.countPending(context.getRealm()) > 0) {
                                callback.onRequestDelete(1005, item);
                                return;
                            }
                        }
                        callback.onToggle(1005, item, toggleSwitch.isChecked());
                        // Shows the validity read right after onToggle returns, not the tapped
                        // state.
                        setSwitchChecked(pinStore.isDeviceValid(context.getRealm(), item));
                    } catch (Exception e) {
                        setSwitchChecked(false);
                        ErrorReporter.logThrowable(e);
                    }
                }
            });
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }

        void setSwitchChecked(boolean checked) {
            toggleSwitch.setChecked(checked);
        }

        void setIcon(Object icon, AccountConfig item) {
            if (icon == null) { //Check if a custom icon is saved
                icon = context.getContext().getResources().getDrawable(R.drawable.icon_token);
                // For pin-enabled tokens, an icon saved in the store replaces the default
                // drawable; if loading throws, the default stays.
                if (item.isPinEnabled()) {
                    try {
                        icon = tokenStore.loadIcon(context.getContext(), item.getAccountName());
                    } catch (Exception e) {
                        ErrorReporter.logThrowable(e);
                    }
                }
            }
            AppUtils.loadImage(context.getContext(), iconView, icon, true);
        }

        void setMandatoryVisible(boolean visible) {
            if (visible) {
                mandatoryView.setVisibility(View.VISIBLE);
            } else {
                mandatoryView.setVisibility(View.GONE);
            }
        }
    }
}
