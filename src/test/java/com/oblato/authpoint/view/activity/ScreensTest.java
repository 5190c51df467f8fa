package com.oblato.authpoint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblato.authpoint.R;
import com.oblato.authpoint.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens that their presenter fills, on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndReleaseDate() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("1.0", text(about, R.id.textView_version_value));
        assertTrue(text(about, R.id.textView_release_date).length() > 0);
    }

    @Test
    public void welcomeShowsSloganAndVersion() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        assertTrue(text(welcome, R.id.tv_version_value).contains("1.0"));
        assertTrue(text(welcome, R.id.tv_slogan).length() > 0);
    }

    /** The value in the row of the label, as the list shows it. */
    private static String row(RecyclerView list, String label) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.tv_dev_info_label)).getText()))
                return ((TextView) row.findViewById(R.id.tv_dev_info_value)).getText().toString();
        }
        return null;
    }

    @Test
    public void deviceInfoListsRiskValuesWithThePasscodeOfTheScreenLock() {
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)); // the start sets up the SDK
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        for (boolean locked : new boolean[]{true, false}) {
            shadowOf(keyguard).setIsDeviceSecure(locked);
            DeviceInfoActivity info = open(DeviceInfoActivity.class);
            RecyclerView list = info.findViewById(R.id.rvInformationList);
            assertEquals(info.getString(locked ? R.string.txt_yes : R.string.txt_no),
                    row(list, info.getString(R.string.device_risk_passcode)));
        }
    }

    @Test
    public void tipsListShowsThreeTipsAndOpensOne() {
        TipsListActivity tips = open(TipsListActivity.class);
        RecyclerView list = tips.findViewById(R.id.rv_all_tips);
        assertEquals(3, list.getAdapter().getItemCount());
        Intent tip = new Intent(tips, TipsActivity.class).putExtra(tips.getString(R.string.title_tips), 2);
        TipsActivity shown = open(TipsActivity.class, tip);
        assertTrue(((android.view.ViewGroup) shown.findViewById(R.id.fl_tips_info)).getChildCount() > 0);
    }

    @Test
    public void helpLoadsTheLocalIndex() {
        HelpActivity help = open(HelpActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.endsWith("/index.html"));
    }

    @Test
    public void securityWithoutPinHidesChangePin() {
        SecurityActivity security = open(SecurityActivity.class);
        assertEquals(View.GONE, security.findViewById(R.id.rl_change_pin).getVisibility());
    }

    @Test
    public void backupSignedOutOffersSignIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdPartyBackupActivity.class)
                .putExtra(Constants.PARAM_REQUEST_CODE, 101);
        ThirdPartyBackupActivity backup = open(ThirdPartyBackupActivity.class, intent);
        assertEquals(backup.getString(R.string.sign_in), text(backup, R.id.tv_sign_in_out_account));
        assertEquals(View.VISIBLE, backup.findViewById(R.id.banner_sign_in_warning).getVisibility());
    }
}
