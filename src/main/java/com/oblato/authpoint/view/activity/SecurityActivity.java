/*
 * Settings screen for changing the PIN, turning biometric sign-in on or off and allowing or
 * blocking screenshots, driven by BiometricSettingsPresenter through
 * ViewContract.BiometricSettingsView. onCreate finds the views, builds the presenter and calls
 * refresh(). The setter methods (setBiometricChecked, setScreenshotChecked, setChangePinVisible,
 * setBiometricInfo) and the dialog openers are the view side of that contract. The token list's
 * adapter is given the same presenter as its row callback, so row actions and switch taps end up
 * in one object. Screenshot blocking is applied directly to the window with FLAG_SECURE.
 */
package com.oblato.authpoint.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.adapter.TokenAdapter;
import com.oblato.authpoint.adapter.TokenEventListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.presenter.BiometricSettingsPresenter;
import com.oblato.authpoint.presenter.ScreenView;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.fragment.ActivateBiometricsFragment;
import com.oblato.authpoint.view.fragment.ChangePinFragment;
import com.oblato.authpoint.view.fragment.ValidatePinFragment;

import java.util.List;

/**
 * Screen that shows the security settings: change the PIN, enable or disable
 * the biometric authentication and allow or block screenshots.
 */
public class SecurityActivity extends LockActivity implements ViewContract.BiometricSettingsView {

    /**
     * Declared as ScreenView, but setupTokenList also casts it to
     * TokenAdapter.TokenActionCallback, so the object assigned here must implement both.
     */
    private ScreenView screenPresenter;

    private TextView old_pin_des;
    private RecyclerView rv_all_tokens;
    private SwitchCompat sw_item_biometric;
    private SwitchCompat sw_item_screenshot;
    private LinearLayout ll_enable_biom_ss_config;
    private TokenAdapter adapter;
    private RelativeLayout rl_change_pin;
    private LinearLayout ll_enable_biom_ss_info;
    private TextView tv_enable_biom_ss_info;
    private RelativeLayout rl_learn_more;
    private TextView tv_learn_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security);
        setupToolbar(getString(R.string.title_security), true, false);

        old_pin_des = findViewById(R.id.tv_change_pin_description);

        rv_all_tokens = findViewById(R.id.rv_all_tokens);
        // Nested scrolling is off, so this list does not scroll on its own.
        rv_all_tokens.setNestedScrollingEnabled(false);

        sw_item_biometric = findViewById(R.id.sw_item_biometric);
        sw_item_screenshot = findViewById(R.id.sw_item_screenshot);

        ll_enable_biom_ss_config = findViewById(R.id.ll_enable_biometric_section_title);
        ll_enable_biom_ss_info = findViewById(R.id.ll_enable_biometric_section_content);
        tv_enable_biom_ss_info = findViewById(R.id.tv_enable_biometric_info_message);

        rl_change_pin = findViewById(R.id.rl_change_pin);
        rl_learn_more = findViewById(R.id.rl_learn_more);
        tv_learn_more = findViewById(R.id.tv_learn_more);

        // All views are looked up before the presenter exists, so any view method reached during
        // refresh() finds its fields already set.
        screenPresenter = new BiometricSettingsPresenter(this);
        screenPresenter.refresh();

        styleAccentTexts();
        styleBiometricInfo();

        bindListeners();

    }

    private void bindListeners() {

        // A click listener is used here rather than a checked-change listener, so
        // setBiometricChecked can move the switch without calling back into the presenter. By the
        // time onClick runs, the switch has already toggled, so isChecked() returns the new state.
        sw_item_biometric.setOnClickListener(v -> screenPresenter.setActionsEnabled(sw_item_biometric.isChecked()));

        // Unlike the biometric switch, this listener also fires on programmatic changes, so a call
        // to setScreenshotChecked also reaches setCancelEnabled.
        sw_item_screenshot.setOnCheckedChangeListener((buttonView, isChecked) -> screenPresenter.setCancelEnabled(isChecked));

        rl_change_pin.setOnClickListener(v -> screenPresenter.showLoading());

        rl_learn_more.setOnClickListener(v -> screenPresenter.showError());

    }

    @Override
    protected void onResume() {

        super.onResume();
        screenPresenter.onResume();

    }

    @Override
    public void showTokens(List<AccountConfig> tokens) {

        if (adapter != null) {
            // Does nothing until setupTokenList has created the adapter. After that, it asks the
            // RecyclerView to rebind its rows from the adapter's own data.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBiometricToggled(boolean isEnabled) {
        screenPresenter.setRefreshing(isEnabled);
    }

    @Override
    public void openBiometricsSetup() {

        new ActivateBiometricsFragment(this).show(getSupportFragmentManager(), Constants.EMPTY);

    }

    @Override
    public void setScreenshotAllowed(boolean allowed) {

        if (allowed) {
            // Clearing FLAG_SECURE allows screenshots and screen recording of this window again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // Passing the flag as both value and mask sets only that bit and leaves the other
            // window flags untouched.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    @Override
    public void openChangePin(TokenEventListener listener) {

        showDialogFragment(new ChangePinFragment(listener));

    }

    @Override
    public void setBiometricSectionVisible(boolean isSupported) {

        // One boolean drives the section title, its content and the learn-more row together, so
        // the section is never shown in part.
        if (!isSupported) {
            ll_enable_biom_ss_config.setVisibility(View.GONE);
            ll_enable_biom_ss_info.setVisibility(View.GONE);
            rl_learn_more.setVisibility(View.GONE);
        } else {
            ll_enable_biom_ss_config.setVisibility(View.VISIBLE);
            ll_enable_biom_ss_info.setVisibility(View.VISIBLE);
            rl_learn_more.setVisibility(View.VISIBLE);
        }

    }

    // region utils

    private void styleAccentTexts() {

        old_pin_des.setTextColor(getResources().getColor(R.color.color_accent));
        tv_learn_more.setTextColor(getResources().getColor(R.color.color_accent));

    }

    private void styleBiometricInfo() {
        tv_enable_biom_ss_info.setTextColor(getResources().getColor(R.color.color_primary));
    }

    @Override
    public void setScreenshotChecked(boolean checked) {
        sw_item_screenshot.setChecked(checked);
    }

    @Override
    public void close() {
        finish();
    }

    // endregion utils

    // region inline interfaces

    @Override
    public void setBiometricInfo(String info) {

        tv_enable_biom_ss_info.setText(info);

        // info must not be null, because isEmpty() is called on it. An empty string still replaces
        // the text but hides the message.
        int visibility = info.isEmpty() ? View.GONE : View.VISIBLE;

        tv_enable_biom_ss_info.setVisibility(visibility);
    }

    @Override
    public void setBiometricChecked(boolean checked) {
        sw_item_biometric.setChecked(checked);
    }

    @Override
    public void setChangePinVisible(boolean visible) {

        int visibility = visible ? View.VISIBLE : View.GONE;
        rl_change_pin.setVisibility(visibility);
    }

    @Override
    public void openValidatePin(int hint, TokenEventListener listener) {

        showDialogFragment(new ValidatePinFragment(hint, null, listener, true));
    }

    @Override
    public void setupTokenList() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_all_tokens.setLayoutManager(linearLayoutManager);

        // The cast throws ClassCastException if the presenter does not implement
        // TokenActionCallback. When it succeeds, the adapter's row actions are delivered to the
        // same presenter that handles the switches.
        adapter = new TokenAdapter(this, (TokenAdapter.TokenActionCallback) screenPresenter);
        rv_all_tokens.setAdapter(adapter);

    }

    // endregion inline interfaces
}
