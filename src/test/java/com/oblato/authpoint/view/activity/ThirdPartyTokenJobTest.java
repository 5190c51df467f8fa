package com.oblato.authpoint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblato.authpoint.R;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.view.fragment.EditFragment;
import com.oblato.authpoint.view.fragment.InfoFragment;
import com.oblato.authpoint.view.fragment.ThirdPartyMigrateFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Third-party TOTP tokens on Main: added from an otpauth QR scan, then used from the row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThirdPartyTokenJobTest {

    static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher start (it initialises the app), then the token list. */
    public static MainActivity openMain() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        return main;
    }

    /** Camera menu item, then the scanner's answer as CameraActivity hands it back. */
    public static void scan(MainActivity main, String qr) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_camera));
        idle();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra(Constants.EXTRA_QR_CODE_RESULT, qr));
        idle();
    }

    static RecyclerView list(Activity main) {
        RecyclerView list = main.findViewById(R.id.rv_all_tokens);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2560);
        return list;
    }

    /** The rows that show a token (their label), in list order. */
    public static java.util.List<View> rows(Activity main) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.tv_token_label) != null) rows.add(list.getChildAt(i));
        return rows;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and picks the item at the menu's position. */
    static void rowMenu(View row, int position) {
        row.findViewById(R.id.layout_options).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        items.performItemClick(items.getChildCount() > position ? items.getChildAt(position) : null,
                position, items.getAdapter().getItemId(position));
        idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static <T extends Fragment> T dialog(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " in " + main.getSupportFragmentManager().getFragments());
    }

    static String totp(String base32Secret, long time) throws Exception {
        byte[] key = new org.apache.commons.codec.binary.Base32().decode(base32Secret);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(time / 30000).array());
        int o = h[h.length - 1] & 0xf;
        int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%06d", bin % 1000000);
    }

    /** The token row that shows the label. */
    static View row(Activity main, String label) {
        for (View row : rows(main)) if (label.equals(text(row, R.id.tv_token_label))) return row;
        return null;
    }

    private AccountServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void otpauthTokensAfterAManagedTokenAreAddedShownEditedExportedAndDeleted() throws Exception {
        MainActivity main = openMain();
        server = new AccountServer(RuntimeEnvironment.getApplication(), new SdkMessageCodec(RuntimeEnvironment.getApplication())).start();
        scan(main, server.newActivation("Acme VPN", "alice"));
        for (int i = 0; i < 40 && rows(main).isEmpty(); i++) idle();
        scan(main, "otpauth://totp/Example:alice@example.com?secret=JBSWY3DPEHPK3PXP&issuer=Example");
        scan(main, "otpauth://totp/Other:bob@example.com?secret=KRSXG5CTMVRXEZLU&issuer=Other");
        assertEquals(3, rows(main).size());

        // a row with the live code of the secret
        View row = row(main, "alice@example.com");
        String code = text(row, R.id.tv_token_otp).replace(" ", "");
        long now = System.currentTimeMillis();
        assertTrue(code, code.equals(totp("JBSWY3DPEHPK3PXP", now)) || code.equals(totp("JBSWY3DPEHPK3PXP", now - 30000)));

        // info
        rowMenu(row, 0);
        InfoFragment info = dialog(main, InfoFragment.class);
        assertEquals("alice@example.com", ((TextView) info.getView().findViewById(R.id.tv_provider)).getText().toString());
        assertEquals("Example", ((TextView) info.getView().findViewById(R.id.tv_email)).getText().toString());
        info.getView().findViewById(R.id.btn_close).performClick();
        idle();

        // edit the name
        rowMenu(row(main, "alice@example.com"), 2);
        EditFragment edit = dialog(main, EditFragment.class);
        ((EditText) edit.getView().findViewById(R.id.et_token_name)).setText("Mail");
        edit.getView().findViewById(R.id.btn_save).performClick();
        idle();
        assertNotNull(row(main, "Mail"));

        // migrate: the token as a QR image, saved
        rowMenu(row(main, "Mail"), 4);
        ThirdPartyMigrateFragment qr = dialog(main, ThirdPartyMigrateFragment.class);
        assertNotNull(((android.widget.ImageView) qr.getView().findViewById(R.id.iv_third_party_qr_code)).getDrawable());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
        qr.getView().findViewById(R.id.tv_save_qr_code).performClick();
        idle();
        // the saved image holds the whole QR: it decodes to the token's otpauth URI
        Bitmap image = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        assertEquals("otpauth://totp/Example:alice@example.com?secret=JBSWY3DPEHPK3PXP&issuer=Example", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
        assertEquals(main.getString(R.string.third_party_migration_save_success), ShadowToast.getTextOfLatestToast());
        try (android.database.Cursor saved = main.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, saved.getCount());
        }
        qr.getView().findViewById(R.id.btn_close).performClick();
        idle();

        // delete (locally)
        rowMenu(row(main, "bob@example.com"), 3);
        View delete = dialog(main, com.oblato.authpoint.view.fragment.DeleteFragment.class).getView();
        ((CheckBox) delete.findViewById(R.id.cb_delete_agreement)).setChecked(true);
        delete.findViewById(R.id.btn_yes).performClick();
        idle();

        // reopened from the launcher: the new name stays, the deleted token is gone
        main = openMain();
        assertEquals(2, rows(main).size());
        assertNotNull(row(main, "Mail"));
        assertNull(row(main, "bob@example.com"));
    }
}
