package com.oblato.authpoint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.remote.config.RequestInfo;

import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.service.AccountTokenStore;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.DeviceBackupManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.oblato.authpoint.service.GoogleDriveBackup;
import com.oblato.authpoint.stub.drive.DriveServer;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.fragment.ConfirmBackupRestoreFragment;
import com.oblato.authpoint.view.fragment.ConfirmOverrideFragment;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Google sign-in, backup now to Drive, restore asking per conflicting token. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {

    private DriveServer drive;
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        drive = new DriveServer(1_000_000).start();
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(GoogleDriveBackup.DRIVE_ROOT_URL_KEY, drive.rootUrl()).commit();
        shadowOf(AccountManager.get(ctx)).addAccount(new Account("alice@example.com", "com.google"));
        AuthPointGateway.getInstance().initialize(ctx);
        realm = TokenRepository.openRealm();
    }

    @After
    public void tearDown() {
        TokenRepository.closeQuietly(realm);
        drive.stop();
    }

    private String addThirdParty(String otpauth) throws Exception {
        // As ActivationManager adds a scanned third-party token.
        RequestInfo info = AuthPointGateway.getInstance().loadDevice(otpauth);
        new AccountTokenStore(realm).saveImage(info.getAccountName(), RuntimeEnvironment.getApplication(), null, false);
        return info.getAccountName();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (AccountConfig token : new AccountTokenStore(realm).getAll()) {
            ids.add(token.getDeviceId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Fragment> T dialog(ThirdPartyBackupActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void signInBackUpAndRestoreAskingPerConflict() throws Exception {
        addThirdParty("otpauth://totp/Example:alice?secret=JBSWY3DPEHPK3PXP&issuer=Example");
        String lost = addThirdParty("otpauth://totp/Other:bob?secret=GEZDGNBVGY3TQOJQ&issuer=Other");

        ThirdPartyBackupActivity activity = Robolectric.buildActivity(ThirdPartyBackupActivity.class,
                new Intent().putExtra(Constants.PARAM_REQUEST_CODE, 101)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_error_last_backup_automatic).getVisibility());

        // Sign in: the sign-in screen answers with the local Google account.
        activity.findViewById(R.id.rl_sign_in_out).performClick();
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(5001, signIn.requestCode);
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) activity.findViewById(R.id.tv_account_logged)).getText().toString().contains("alice@example.com"));

        // Automatic backup switched on: the first backup is made at once and lands on Drive.
        activity.findViewById(R.id.sw_item_auto_backup_tp).performClick();
        await(() -> activity.findViewById(R.id.rl_info_last_backup).getVisibility() == View.VISIBLE);
        assertEquals(1, drive.files(null).size());
        DriveServer.DriveFile file = drive.files(null).get(0);
        int firstSize = file.content.length;

        // Backup now, confirmed, with one more token: the Drive file is updated, and the screen
        // shows the new size.
        addThirdParty("otpauth://totp/Third:carol?secret=MFRGGZDFMZTWQ2LK&issuer=Third");
        List<String> before = ids();
        activity.findViewById(R.id.rl_backup_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity, ConfirmBackupRestoreFragment.class).getView().findViewById(R.id.btn_confirm).performClick();
        await(() -> file.content.length > firstSize && ((TextView) activity.findViewById(R.id.tv_size_last_backup))
                .getText().toString().contains(Formatter.formatFileSize(activity, file.content.length)));
        assertEquals(1, drive.files(null).size());

        // Restore with one token lost locally: it comes back at once, each other one asks first.
        AccountTokenStore store = new AccountTokenStore(realm);
        for (AccountConfig token : store.getAll()) {
            if (token.getAccountName().equals(lost)) {
                store.addDevice(token); // as the main screen deletes a third-party token
            }
        }
        activity.findViewById(R.id.rl_restore_tokens).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity, ConfirmBackupRestoreFragment.class).getView().findViewById(R.id.btn_confirm).performClick();
        List<String> asked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            await(() -> dialog(activity, ConfirmOverrideFragment.class) != null);
            ConfirmOverrideFragment question = dialog(activity, ConfirmOverrideFragment.class);
            asked.add(((TextView) question.getView().findViewById(R.id.tv_token_name)).getText().toString());
            question.getView().findViewById(R.id.btn_yes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList("alice", "carol"), asked);
        assertEquals(before, ids());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void failedAutomaticBackupAtStartPutsABadgeOnTheMenu() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DriveServer full = new DriveServer(10).start();
        try {
            ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(GoogleDriveBackup.DRIVE_ROOT_URL_KEY, full.rootUrl()).commit();
            addThirdParty("otpauth://totp/Example:alice?secret=JBSWY3DPEHPK3PXP&issuer=Example");
            // Signed in earlier, automatic backup on, no backup made yet.
            GoogleSignIn.getSignedInAccountFromIntent(GoogleSignIn.getClient(ctx, null).getSignInIntent());
            new DeviceBackupManager(realm).setSyncEnabled(true);

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            await(() -> main.findViewById(R.id.c_badge_layout) != null
                    && main.findViewById(R.id.c_badge_layout).getVisibility() == View.VISIBLE);
            assertEquals("704", com.oblato.authpoint.service.PushNotificationRegistry.getInstance().getMessage(R.id.action_token_backup));
            assertEquals(0, full.files(null).size());
        } finally {
            full.stop();
            // the failure is kept in memory only: the next test is a fresh process again
            com.oblato.authpoint.service.PushNotificationRegistry.getInstance().clearEntry(R.id.action_token_backup);
        }
    }
}
