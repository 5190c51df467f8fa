/*
 * Backs up and restores locally stored device data as a single file in the Drive app-data folder
 * of a signed-in Google account. A caller first gets a sign-in client from createSignInClient,
 * then passes the resulting account to initDriveService. That call builds the DriveRepository that
 * backup, restore and downloadFile all depend on; until then they report code "702". Backup runs
 * as a chain of Tasks: list the app-data files, export the devices, check the account's storage
 * quota, then update the first listed file or create a new one. Restore lists the files, downloads
 * the first one into app storage and imports it, and both operations report every outcome through
 * the caller's callback.
 */
package com.oblato.authpoint.service;

import android.content.Context;

import app.drive.DriveRepository;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.ApiClient;
import com.oblato.authpoint.model.ErrorCategory;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.presenter.ErrorCallback;
import com.oblato.authpoint.presenter.TokenLoadCallbacks;

import io.realm.Realm;

import java.net.ConnectException;
import java.util.Collections;

public class GoogleDriveBackup {

    /** Setting that points the Drive client at another server; Google's Drive by default. */
    public static final String DRIVE_ROOT_URL_KEY = "drive_root_url";

    /**
     * Exports and imports device data through the Realm passed to the constructor.
     */
    private DeviceBackupManager repository;
    /**
     * Used only for the isOnline check before backup and restore.
     */
    private ApiClient connectivity;
    /**
     * Null until initDriveService receives a non-null account; each Drive operation checks it
     * first.
     */
    private DriveRepository driveHelper;
    private Context appContext;
    /**
     * Null until createSignInClient or setSignInClient is called, so getSignInClient can return
     * null before that.
     */
    private GoogleSignInClient signInClient;

    /**
     * The context is kept for the file path and for sign-in, and is also passed to ApiClient.
     */
    public GoogleDriveBackup(final Realm transaction, Context context) {
        this.repository = new DeviceBackupManager(transaction);
        this.connectivity = new ApiClient(context);
        this.appContext = context;
    }

    /**
     * Requests the email and the drive.appdata scope; initDriveService asks its credential for the
     * same scope, so the two must be kept in step.
     */
    private GoogleSignInOptions buildSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
    }

    /**
     * Uploads the file to Drive
     *
     * @param fileExists indicates if a back up file exist on Drive
     * @param fileId     the current file id
     * @param fileName   the current file name
     * @param callback   receives the result or the error
     */
    private void uploadBackup(boolean fileExists, String fileId, String fileName, final ErrorCallback
            callback) {
        // Every failure in this chain, whether it comes from a Task or from a check, reaches
        // callback.onError with BACKUP and 5002. Each path calls the callback once.
        if (driveHelper != null) {
            final OnFailureListener failure = e -> callback.onError(
                    e, ErrorCategory.BACKUP, 5002
            );

            repository.exportDevices()
                    .addOnSuccessListener(content -> {
                        // A null or empty export ends here with "702", so an empty backup never
                        // replaces the Drive copy.
                        if (content != null && !content.isEmpty()) {
                            driveHelper.getAbout()
                                    .addOnSuccessListener(about -> {
                                        // If any part of the quota is missing, the result is also
                                        // "702".
                                        if (about != null && about.getStorageQuota() != null && about.getStorageQuota()
                                                .getLimit() != null && about.getStorageQuota().getUsage() != null) {
                                            long storageLimit = about.getStorageQuota().getLimit();
                                            long currentUtilization = about.getStorageQuota().getUsage();
                                            // Free space is the limit minus usage. With a limit of
                                            // 15,000,000 and usage of 14,999,000, 1,000 is left,
                                            // so content of length 1,200 goes to the "703" branch
                                            // while content of length 800 is uploaded.
                                            long availableSpace = (storageLimit - currentUtilization);
                                            long backupSize = content.length();
                                            if (backupSize <= availableSpace) {
                                                // Success is reported through onTimeout with the
                                                // uploaded content's length.
                                                OnSuccessListener success = d -> callback.onTimeout(content.length());
                                                // An existing file is overwritten only when its id
                                                // and name are both known; otherwise a new file
                                                // named "authpoint_tp_backup" is created.
                                                if (fileExists && fileId != null && fileName != null) {
                                                    driveHelper.updateFile(fileId, fileName, content)
                                                            .addOnSuccessListener(success)
                                                            .addOnFailureListener(failure);
                                                } else {
                                                    driveHelper.createFile("authpoint_tp_backup", content)
                                                            .addOnSuccessListener(success)
                                                            .addOnFailureListener(failure);
                                                }
                                            } else {
                                                callback.onError(
                                                        new ErrorCodeException("703"),
                                                        ErrorCategory.BACKUP,
                                                        5002);
                                            }
                                        } else {
                                            callback.onError(
                                                    new ErrorCodeException("702"),
                                                    ErrorCategory.BACKUP,
                                                    5002);
                                        }
                                    })
                            .addOnFailureListener(failure);
                        } else {
                            callback.onError(
                                    new ErrorCodeException("702"),
                                    ErrorCategory.BACKUP,
                                    5002);
                        }
                    })
                    .addOnFailureListener(failure);
        } else {
            callback.onError(
                    new ErrorCodeException("702"),
                    ErrorCategory.BACKUP,
                    5002);
        }
    }

    /**
     * Backs up the local data to Drive
     *
     * @param callback receives the result or the error
     */
    public void backup(final ErrorCallback callback) {
        /*
        Check for connectivity
         */
        if (connectivity.isOnline()) {
            if (driveHelper != null) {
                final OnFailureListener failure = e -> callback.onError(
                        e, ErrorCategory.BACKUP, 5002
                );
                // Only the first file in the listing becomes the backup target; an empty or null
                // listing makes uploadBackup create a new file.
                driveHelper.listAppDataFiles()
                        .addOnSuccessListener(fileList -> {
                            if (fileList != null && fileList.getFiles().size() > 0) {
                               uploadBackup(true,
                                        fileList.getFiles().get(0).getId(),
                                        fileList.getFiles().get(0).getName(),
                                        callback);
                            } else {
                               uploadBackup(false, null, null, callback);
                            }
                        })
                        .addOnFailureListener(failure);
            } else {
                callback.onError(
                        new ErrorCodeException("702"),
                        ErrorCategory.BACKUP,
                        5002);
            }
        } else {
            // Being offline is reported as a ConnectException, which describeError in
            // ErrorReporter maps to code "310".
            callback.onError(
                    new ConnectException(),
                    ErrorCategory.BACKUP,
                    5002);
        }
    }

    /**
     * Restores the local tokens from the backup on Drive
     *
     * @param callback receives the restored tokens or the error
     */
    public void restore(final TokenLoadCallbacks callback) {

        // Unlike backup, the offline and no-file cases use 5001, while the other failures use
        // 5003.
        if (connectivity.isOnline()) {
            if (driveHelper != null) {
                OnFailureListener failure = e -> callback.onError(
                        e, ErrorCategory.RESTORE, 5003
                );
                driveHelper.listAppDataFiles()
                        .addOnSuccessListener(fileList -> {
                            // The first file must exist and carry an id; otherwise restore reports
                            // "700" with 5001.
                            if (fileList != null && fileList.getFiles().size() > 0
                                    && fileList.getFiles().get(0) != null
                                    && fileList.getFiles().get(0).getId() != null) {
                                // downloadFile declares the checked ErrorCodeException. Its conditions
                                // are already met here, but the catch is still required to
                                // compile.
                                try {
                                    // The downloaded file is imported and the resulting tokens go
                                    // to onTokensLoaded. An import failure is reported with
                                    // RESTORE and 5003, the same as a download failure.
                                    downloadFile(fileList.getFiles().get(0).getId())
                                            .addOnSuccessListener(file ->
                                                    repository.importDevices(file)
                                                    .addOnSuccessListener(callback::onTokensLoaded)
                                                    .addOnFailureListener(e -> callback.onError(
                                                            e, ErrorCategory.RESTORE, 5003)))
                                            .addOnFailureListener(failure);
                                } catch (ErrorCodeException exception) {
                                    callback.onError(
                                            exception, ErrorCategory.RESTORE, 5003
                                    );
                                }
                            } else {
                                callback.onError(
                                        new ErrorCodeException("700"),
                                        ErrorCategory.RESTORE,
                                        5001);
                            }
                        })
                        .addOnFailureListener(failure);
            } else {
                callback.onError(
                        new ErrorCodeException("702"),
                        ErrorCategory.RESTORE,
                        5003);
            }
        } else {
            callback.onError(
                    new ConnectException(),
                    ErrorCategory.RESTORE,
                    5001);
        }
    }

    /**
     * Downloads the file from Drive
     *
     * @param fileId the file id on Drive
     * @return Task<File> the response as a Task
     * @throws ErrorCodeException when Drive is not set up or the file id is missing
     */
    public Task<java.io.File> downloadFile(String fileId) throws ErrorCodeException {
        // Writes into the app's private files directory under the Drive id, so id "abc" becomes
        // <filesDir>/abc.json, and a later download of the same id uses the same path.
        if (driveHelper != null && fileId != null) {
            String fileName = appContext.getFilesDir()
                    .getPath() + "/" + fileId + ".json";
            java.io.File localFile = new java.io.File(fileName);
            return driveHelper.downloadFile(localFile, fileId);
        } else {
            throw new ErrorCodeException("702");
        }
    }

    public GoogleSignInClient getSignInClient() {
        return signInClient;
    }

    /**
     * True once initDriveService has run with a non-null account.
     */
    public boolean isDriveReady() {
        return driveHelper != null;
    }

    /**
     * Replaces any client set earlier with one built from buildSignInOptions.
     */
    public GoogleSignInClient createSignInClient() {
        signInClient = GoogleSignIn.getClient(appContext, buildSignInOptions());
        return signInClient;
    }

    public void setSignInClient(GoogleSignInClient signInClient) {
        this.signInClient = signInClient;
    }

    /**
     * A null account leaves driveHelper as it was, so an earlier Drive connection stays in use and
     * a new instance stays not ready.
     */
    public void initDriveService(GoogleSignInAccount signInAccount, Context context) {
        if (signInAccount != null) {
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            context,
                            Collections.singleton("https://www.googleapis.com/auth/drive.appdata")
                    );
            // The credential acts for the signed-in account, so every Drive request uses that
            // account's app-data folder.
            credential.setSelectedAccount(signInAccount.getAccount());

            Drive googleDriveService =
                    new Drive.Builder(
                            new NetHttpTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName(context.getString(R.string.app_name))
                            .setRootUrl(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                    .getString(DRIVE_ROOT_URL_KEY, Drive.DEFAULT_ROOT_URL))
                            .build();

            driveHelper = new DriveRepository(googleDriveService);
        }
    }
}
