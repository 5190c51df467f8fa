/*
 * Screen for backing up tokens to an external account and restoring them, driven by
 * BackupPresenter through ViewContract.BackupView. It opens inert: initViews greys the backup
 * controls and removes every click handler, and then the presenter's refreshState, refreshMenu and
 * showBackupStatus calls follow. Taps reach the presenter only between hideLoading, which attaches
 * the handlers, and clearListeners, which removes them. Signed-in and signed-out states differ in
 * the clickable rows, the warning banner, the sign in or sign out label and the text colors. The
 * last-backup block is switched separately by showNoBackup and showBackupInfo.
 */
package com.oblato.authpoint.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.oblato.authpoint.R;
import com.oblato.authpoint.component.Banner;
import com.oblato.authpoint.contract.SnackbarHelper;
import com.oblato.authpoint.contract.ViewContract;
import com.oblato.authpoint.presenter.BackupController;
import com.oblato.authpoint.presenter.BackupPresenter;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.component.TextView;

/**
 * Screen that manages the third-party backups of the tokens:
 * auto backup, manual backup, restore, and sign in/out of the
 * service account.
 */
public class ThirdPartyBackupActivity extends BaseActivity implements ViewContract.BackupView {

    /**
     * Built with the request code taken from the launching Intent, and every user action on this
     * screen is routed to it.
     */
    private BackupController presenter;
    private View backup_now_rl;
    private View restore_rl;
    private View rl_info_last_backup;
    private View rl_sign_in_out;
    private TextView tv_backup_now;
    private TextView tv_restore_backup;
    private TextView tv_account_logged;
    private TextView tv_sign_in_out_account;
    private TextView tv_time_last_backup;
    private TextView tv_size_last_backup;
    private TextView tv_error_last_backup_automatic;
    private View view_info_backup;
    private Banner banner_sign_in_warning;
    private SwitchCompat sw_item_auto_backup_tp;
    private Dialog progressDialog3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_party_backup);

        // Falls back to 100 when the Intent carries no PARAM_REQUEST_CODE. WelcomeActivity opens
        // this screen by passing that same value to Navigator.openThirdPartyBackup.
        int requestCode = getIntent().getIntExtra(Constants.PARAM_REQUEST_CODE, 100);

        presenter = new BackupPresenter(this, requestCode);

        initViews();
        presenter.refreshState();
        presenter.refreshMenu();
        presenter.showBackupStatus();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every return to the screen, including the first start right after onCreate.
        presenter.resumeRestore();
    }

    private void initViews() {

        setupToolbar(getString(R.string.title_token_backup), true, false);

        sw_item_auto_backup_tp = findViewById(R.id.sw_item_auto_backup_tp);

        tv_backup_now = findViewById(R.id.tv_backup_now);
        tv_restore_backup = findViewById(R.id.tv_restore_backup);

        backup_now_rl = findViewById(R.id.rl_backup_now);
        restore_rl = findViewById(R.id.rl_restore_tokens);
        rl_info_last_backup = findViewById(R.id.rl_info_last_backup);
        rl_sign_in_out = findViewById(R.id.rl_sign_in_out);

        tv_account_logged = findViewById(R.id.tv_account_logged);
        tv_sign_in_out_account = findViewById(R.id.tv_sign_in_out_account);

        tv_time_last_backup = findViewById(R.id.tv_time_last_backup);
        tv_size_last_backup = findViewById(R.id.tv_size_last_backup);
        view_info_backup = findViewById(R.id.view_info_backup);
        tv_error_last_backup_automatic = findViewById(R.id.tv_error_last_backup_automatic);
        banner_sign_in_warning = findViewById(R.id.banner_sign_in_warning);

        // No tap reaches the presenter from this point until hideLoading attaches the handlers.
        showDisabledView();
        clearListeners();

        // Only the restore, sign in or out, time, size and account texts change color here. The
        // backup-now text keeps the grey that showDisabledView just set.
        setSignedInColors();
    }

    //region Gui_Functions

    @Override
    public void setBackupChecked(boolean active) {
        sw_item_auto_backup_tp.setChecked(active);
    }

    @Override
    public void showAccount(String account, boolean isActive) {

        // Signing in makes only the restore row clickable. Backup now and the auto-backup switch
        // stay as showDisabledView or showEnabledView last left them.
        setSignedInColors();

        banner_sign_in_warning.setVisibility(View.GONE);
        sw_item_auto_backup_tp.setChecked(isActive);
        restore_rl.setClickable(true);

        // The label is the current_account string, a space and then the account name.
        tv_account_logged.setText(AppUtils.getString(R.string.current_account) + " " + account);
        tv_account_logged.setVisibility(View.VISIBLE);
        tv_sign_in_out_account.setText(getResources().getString(R.string.sign_out));

    }

    @Override
    public void clearBackupState() {

        // Every control is made inert and greyed out. A later setOnClickListener call, such as the
        // ones in hideLoading, makes a view clickable again.
        setSignedOutColors();

        sw_item_auto_backup_tp.setChecked(false);
        sw_item_auto_backup_tp.setClickable(false);
        backup_now_rl.setClickable(false);
        restore_rl.setClickable(false);
        tv_account_logged.setVisibility(View.GONE);
        rl_info_last_backup.setVisibility(View.GONE);
        tv_sign_in_out_account.setText(getResources().getString(R.string.sign_in));
        banner_sign_in_warning.setVisibility(View.VISIBLE);

    }

    @Override
    public void showNoBackup() {

        // Hides both the details row and view_info_backup. showBackupInfo shows both again and
        // fills in the time and size strings.
        rl_info_last_backup.setVisibility(View.GONE);
        view_info_backup.setVisibility(View.GONE);
    }

    @Override
    public void showBackupInfo(String time, String size) {

        rl_info_last_backup.setVisibility(View.VISIBLE);
        view_info_backup.setVisibility(View.VISIBLE);
        tv_time_last_backup.setText(time);
        tv_size_last_backup.setText(size);
    }

    @Override
    public void showDisabledView() {

        backup_now_rl.setClickable(false);
        sw_item_auto_backup_tp.setClickable(false);
        tv_backup_now.setTextColor(getResources().getColor(R.color.grey));
    }

    @Override
    public void showEnabledView() {

        backup_now_rl.setClickable(true);
        sw_item_auto_backup_tp.setClickable(true);
        tv_backup_now.setTextColor(getResources().getColor(R.color.color_accent));
    }

    @Override
    public void resetScreen() {
        tv_error_last_backup_automatic.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMessage(String errorMessage) {

        tv_error_last_backup_automatic.setText(errorMessage);
        tv_error_last_backup_automatic.setVisibility(View.VISIBLE);
        tv_error_last_backup_automatic.setTextColor(getResources().getColor(R.color.color_primary));
    }

    @Override
    public void showProgress(String message) {

        // Only one progress dialog is shown at a time. A call made while one is showing keeps the
        // first dialog and drops the new message.
        if (null != progressDialog3 && progressDialog3.isShowing()) {
            return;
        }
        progressDialog3 = SnackbarHelper.createResponseDialog(this, message).show();

    }

    @Override
    public void dismissProgress() {
        SnackbarHelper.dismissDialog(this, progressDialog3);
    }

    private void setSignedInColors() {

        tv_restore_backup.setTextColor(getResources().getColor(R.color.color_accent));
        tv_sign_in_out_account.setTextColor(getResources().getColor(R.color.color_accent));
        tv_time_last_backup.setTextColor(getResources().getColor(R.color.light_grey));
        tv_size_last_backup.setTextColor(getResources().getColor(R.color.light_grey));
        tv_account_logged.setTextColor(getResources().getColor(R.color.light_grey));
    }

    private void setSignedOutColors() {

        tv_restore_backup.setTextColor(getResources().getColor(R.color.grey));
        tv_backup_now.setTextColor(getResources().getColor(R.color.grey));
        tv_time_last_backup.setTextColor(getResources().getColor(R.color.light_grey));
        tv_size_last_backup.setTextColor(getResources().getColor(R.color.light_grey));
        tv_account_logged.setTextColor(getResources().getColor(R.color.light_grey));
    }

    //endregion Gui_Functions

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void hideLoading() {

        // Attaching these handlers also makes each view clickable again, undoing any
        // setClickable(false). The switch's isChecked() is read after the tap has toggled it, so
        // it gives the new state.
        sw_item_auto_backup_tp.setOnClickListener(v -> presenter.setBackupEnabled(sw_item_auto_backup_tp.isChecked()));

        // The two rows differ only in the code they pass to onConfirmRequest: 103 from restore and
        // 102 from backup now.
        restore_rl.setOnClickListener(v -> presenter.onConfirmRequest(103));

        backup_now_rl.setOnClickListener(v -> presenter.onConfirmRequest(102));

        // The same handler runs whether the row's label reads sign in or sign out.
        rl_sign_in_out.setOnClickListener(v -> presenter.signOut(this));
    }

    public void clearListeners() {

        // Passing null removes each handler, so a tap no longer reaches any presenter method.
        sw_item_auto_backup_tp.setOnClickListener(null);

        restore_rl.setOnClickListener(null);

        backup_now_rl.setOnClickListener(null);

        rl_sign_in_out.setOnClickListener(null);
    }

}
