package com.oblato.authpoint.presenter;

import android.app.Activity;
import android.content.Intent;

/**
 * Definition for the controller
 */
public interface BackupController {

    /**
     * In BackupPresenter, 102 asks for a backup and 103 for a restore.
     */
    void onConfirmRequest(int actionCode);

    /**
     * Signs out of the backup account, or starts sign-in when none is known
     *
     * @param hostActivity Source activity
     */
    void signOut(Activity hostActivity);

    void resumeRestore();

    void refreshMenu();

    void refreshState();

    void showBackupStatus();

    /**
     * Request codes 5001 to 5004 are handled, and others are ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setBackupEnabled(boolean b);
}
