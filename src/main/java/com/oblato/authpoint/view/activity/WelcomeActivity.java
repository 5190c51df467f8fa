/*
 * Home screen that shows the slogan, the app version, the options menu and the activate button,
 * with MainMenuPresenter handling each action. onCreate only builds the presenter and hands it the
 * launch Intent. Menu selections, activity results and onResume are forwarded to the presenter.
 * The open methods turn its requests into navigation through Navigator or explicit Intents.
 */
package com.oblato.authpoint.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.oblato.authpoint.R;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.MainMenuPresenter;
import com.oblato.authpoint.presenter.MainMenuView;
import com.oblato.authpoint.util.Navigator;
import com.oblato.authpoint.view.component.TextView;

/**
 * Home screen: the options menu, the slogan, the app version
 * and the activation entry point.
 */
public class WelcomeActivity extends BaseActivity implements ViewContract.ActivationView, ViewContract.WelcomeView {

    private MainMenuView presenter;

    private TextView tv_version_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        presenter = new MainMenuPresenter(this);
        // No views are looked up here. tv_version_number stays null until initViews has run.
        presenter.onLaunch(getIntent());

    }

    @Override
    public void initViews() {

        tv_version_number = findViewById(R.id.tv_version_value);

        showSlogan();

        setupToolbarWithoutTitle();
        bindActivateButton();

        styleStatusBar();

    }

    private void bindActivateButton() {

        Button activate_button = findViewById(R.id.btn_activate);
        activate_button.setOnClickListener(v -> presenter.onActivateClicked());

    }

    private void showSlogan() {

        android.widget.TextView slogan = findViewById(R.id.tv_slogan);
        // The slogan text is whatever the presenter returns, and it is read once when initViews
        // runs.
        slogan.setText(presenter.getSlogan());

    }

    private void styleStatusBar() {

        Window window = getWindow();
        // Clearing the translucent-status flag and asking to draw the system bar backgrounds are
        // what let setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        // The presenter's answer is returned as it is, and true marks the item as handled.
        return presenter.onMenuItemSelected(i);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.isReady();
    }

    // region inline interfaces

    @Override
    public void onRecognitionResult(String version) {
        // Receives the version text to display in the field that initViews found.
        tv_version_number.setText(version);
    }

    @Override
    public void openAbout() {
        Navigator.openAbout(this);
    }

    @Override
    public void openManualActivation() {
        Navigator.openManualActivation(this);
    }

    @Override
    public void openSupport() {
        Navigator.showActivating(this);
    }

    @Override
    public void reportError(String errorType) {
        presenter.reportError(errorType);
    }

    @Override
    public void openHelp() {
        Navigator.openHelp(this);
    }

    @Override
    public void openTips() {
        Intent intent = new Intent(this, TipsListActivity.class);
        startActivity(intent);
    }

    @Override
    public void openThirdPartyBackup() {
        // Passes 100, the same value ThirdPartyBackupActivity falls back to when its Intent has no
        // request code.
        Navigator.openThirdPartyBackup(this, 100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer Intent. onLaunch in onCreate saw
        // only the first one.
        setIntent(intent);
    }
}
