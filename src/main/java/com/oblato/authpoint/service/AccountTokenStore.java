/*
 * Keeps the app's account tokens in a Realm through TokenRepository and ties them to the gateway
 * returned by AuthPointGateway. saveImage, storeEncrypted and removeDevice each build an
 * AccountConfig from gateway data, reject a device id already stored with ErrorCodeException
 * "001", and then save it. Stored accounts come back from two repository lists, loadTokens and
 * loadDevices; getActive merges them, while getNames, getAll and getAllDevices each read only one.
 * It also produces images: loadBitmap encodes a gateway secret as a QR bitmap, and saveDeviceImage
 * puts a JPEG into the shared MediaStore, replacing any image with the same title. The Realm is
 * passed in and used by every repository call, and this class never opens or closes it.
 */
package com.oblato.authpoint.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.remote.config.DetailsInfo;
import app.remote.config.InfoHolder;
import app.remote.config.RequestInfo;
import app.remote.config.SessionInfo;

import io.reactivex.Observable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.infrastructure.realm.TokenListListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.AuthStatus;
import com.oblato.authpoint.model.FlowableSchedulerTransformer;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.Constants;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountTokenStore implements DeviceStore {
    /**
     * NotificationStateManager singleton; addDevice uses it to check the active list, clear
     * devices and set the server URL.
     */
    private ActivationService service;
    /**
     * Caller-owned Realm; each repository call runs against it, so this store is usable only while
     * the caller keeps it open.
     */
    private Realm realm;

    private TokenRepository tokenManager;


    /**
     * Collaborators are singletons fetched once, so only the Realm differs between instances.
     */
    public AccountTokenStore(Realm realm) {
        this.realm = realm;
        this.service = NotificationStateManager.getInstance();
        this.tokenManager = TokenRepository.getInstance();
    }

    /**
     * Returns the content URI of the first MediaStore image whose TITLE equals imageName, or null
     * when nothing matches or the query fails.
     */
    private Uri findImageUri(Context context, String imageName) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE
        };
        String selection = MediaStore.Images.Media.TITLE + " = ?";
        String[] selectionArgs = {imageName};

        Cursor cursor = null;
        try {
            // Only _ID and TITLE are projected, so column 0 read below is _ID.
            cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                    uri, projection, selection, selectionArgs, null);
            Uri col = null;
            if(cursor.moveToNext()) {
                String id = cursor.getString(0);

                // The row URI is the collection URI with FOLDER_SEPARATOR and the id appended.
                col = Uri.parse(uri.toString()
                        + Constants.FOLDER_SEPARATOR + id);
            }
            cursor.close();
            return col;
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e);
            return null;
        }
    }


    /**
     * Builds a MediaStore title: the domain is cut at its first AT_UTF_8, both parts are trimmed,
     * lowercased and have SPACE_UTF_8 replaced by IMAGE_NAME_SEPARATOR, and then
     * IMAGE_NAME_PREFIX, the name and, if not empty, the separator and domain are joined.
     */
    private String buildImageName(String deviceName, String domainName) {

        // Only the part before the first AT_UTF_8 is kept; a domain that starts with it becomes
        // empty and is then left off the title.
        if (domainName.contains(Constants.AT_UTF_8)){
            domainName = domainName.substring(0, domainName.indexOf(Constants.AT_UTF_8));
        }

        String imgName = deviceName.trim().toLowerCase().replace(Constants.SPACE_UTF_8, Constants.IMAGE_NAME_SEPARATOR);
        String normalizedDomain = domainName.trim().toLowerCase().replace(Constants.SPACE_UTF_8, Constants.IMAGE_NAME_SEPARATOR);

        String imageName = Constants.IMAGE_NAME_PREFIX + imgName;
        if (!normalizedDomain.isEmpty()){
            imageName = imageName + Constants.IMAGE_NAME_SEPARATOR + normalizedDomain;
        }

        // Capped at 128 characters: a 150-character result keeps only its first 128.
        return imageName.length() > 128 ? imageName.substring(0, 128) : imageName;
    }

    /**
     * Used before Android 10: writes the bitmap as a full-quality JPEG into APP_FOLDER_NAME under
     * external storage and returns the file path for the DATA column.
     */
    private String saveBitmapToFile(Bitmap bm, String imageName) throws IOException {

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + Constants.APP_FOLDER_NAME);
        // An existing folder is fine here; if the folder cannot be made, opening the stream below
        // throws FileNotFoundException, an IOException that reaches the caller.
        dir.mkdirs();
        File imageFile = new File(dir, imageName + Constants.JPEG_EXTENSION);
        // try-with-resources closes the stream even when compress fails, and a file of the same
        // name is overwritten.
        try (OutputStream fOut = new FileOutputStream(imageFile)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        }

        return imageFile.getPath();
    }

    /**
     * Registers a new PIN-enabled account built from the key store entry for deviceName. Throws
     * ErrorCodeException "001" when a token with the same device id exists; nothing is saved then.
     */
    @Override
    public void saveImage(String deviceName, final Context context, Bitmap bm, boolean isBiometricEnabled) throws ErrorCodeException, ActivationException {
        final AuthRepository auth = AuthPointGateway.getInstance();

        // The key store entry for deviceName supplies the server URL, domain and device id.
        InfoHolder infoHolder = auth.getKeyStore(deviceName);

        String serverUrl = infoHolder.getServerUrl();

        String domainName = infoHolder.getDomain();

        AccountConfig accountConfig = new AccountConfig();
        accountConfig.setPinEnabled(true);
        accountConfig.setServerUrl(serverUrl);
        accountConfig.setDeviceId(infoHolder.getDeviceId());
        accountConfig.setAccountName(deviceName);
        accountConfig.setDomain(domainName);
        accountConfig.setBiometricEnabled(isBiometricEnabled);

        // The bitmap's PNG bytes become the secret unless they equal the PNG of the default icon
        // from loadIcon; in that case neither storeSecret nor clearSecret runs on the new config.
        if (bm != null) {

            byte[] imgBytes = AppUtils.toPngBytes(bm);

            if (!Arrays.equals(imgBytes,
                    AppUtils.drawableToPngBytes(loadIcon(context, accountConfig.getAccountName())))) {
                accountConfig.storeSecret(imgBytes, context);
            }
        }
        else {
            accountConfig.clearSecret();
        }

        final AccountConfig cfg = accountConfig;

        AccountConfig saved = tokenManager.findToken(realm, cfg.getDeviceId());


        if (saved != null){
            throw new ErrorCodeException("001");
        }

        tokenManager.saveToken(realm, cfg);
    }

    /**
     * Collects the ids from getAccountDetails in first-seen order with duplicates dropped;
     * contains is a linear scan, so the cost grows with the square of the count.
     */
    @Override
    public List<Long> getIds() {
        List<Long> ids = new ArrayList<>();

        for (DetailsInfo info : getAccountDetails()){
            if (!ids.contains(Long.valueOf(info.getId()))){
                ids.add(Long.valueOf(info.getId()));
            }
        }

        return ids;
    }

    @Override
    public boolean isEmpty() {
        return getActive().isEmpty();
    }

    @Override
    public List<String> getNames() {
        ArrayList<String> names = new ArrayList<>();

        for (AccountConfig account : tokenManager.loadTokens(realm)) {
            names.add(account.getAccountName());
        }

        return names;
    }

    /**
     * Makes one gateway lookup per name from getNames, in the same order.
     */
    public List<DetailsInfo> getAccountDetails() {
        List<DetailsInfo> infoList = new ArrayList<>();

        List<String> names = getNames();

        for (String name: names) {
            infoList.add(AuthPointGateway.getInstance().getDeviceByName(name));
        }

        return infoList;
    }

    @Override
    public void addDevice(AccountConfig account) {
        try {
            if (service.containsDevice(realm, getActive(), account)) {
                service.clearDevices(realm);
            }
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }

        service.setServerUrl(account.getDeviceId());
        tokenManager.deleteToken(realm, account.getDeviceId());
    }

    @Override
    public void reorder(List<AccountConfig> accounts, int from, int to) {
        tokenManager.moveToken(realm, accounts, from, to);
    }

    @Override
    public void saveDeviceImage(Context context, Bitmap bitmap, AccountConfig accountConfig) throws ErrorCodeException {
        String imageName = buildImageName(accountConfig.resolveUrl(), accountConfig.getDomain());
        Uri col = findImageUri(context, imageName);

        if (col != null) {
            context.getContentResolver().delete(col, null, null);
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, Constants.MIME_TYPE_JPEG);
            // From Android 10 the media store refuses a DATA path: it names the file and the
            // image is written through its stream.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                values.put(MediaStore.MediaColumns.DATA, saveBitmapToFile(bitmap, imageName));
            else
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName + Constants.JPEG_EXTENSION);
            // A rejected insert and a failed file write both surface as ErrorCodeException "363".
            Uri saved = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (saved == null) {
                throw new ErrorCodeException("363");
            }
            // From Android 10 the inserted row starts empty and the JPEG bytes are written into it
            // here; earlier versions wrote the file before the insert.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                try (OutputStream out = context.getContentResolver().openOutputStream(saved)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorCodeException("363");
        }
    }

    @Override
    public List<AccountConfig> findByFilter(TokenListListener listener) {

        return tokenManager.loadDevicesWithListener(realm, listener);
    }

    @Override
    public void updateName(String name, String deviceName, final Context context) {

        if (deviceName != null && !deviceName.trim().isEmpty()) {
            tokenManager.setTokenDescription(realm, name, deviceName);
        }
    }

    @Override
    public AuthStatus getAccount(String name) throws ErrorCodeException, ActivationException {
        AccountConfig inf = getDevice(name);
        if (inf != null){
            AuthRepository auth = AuthPointGateway.getInstance();
            if (inf.isPinEnabled()){
                return new AuthStatus(inf, auth.getKeyForDevice(inf));
            }

            return new AuthStatus(inf, auth.getRecord(inf));
        } else {
            ErrorReporter.logMessage("l inf == null");
            return null;
        }
    }

    @Override
    public void putDevice(String id, AccountConfig value){
        tokenManager.insertToken(realm, id, value);
    }

    @Override
    public AccountConfig getDevice(String name) {
        // Null or blank names return null without querying the repository.
        return (name != null && !name.trim().isEmpty()) ? tokenManager.findToken(realm, name) : null;
    }

    @Override
    public Drawable loadIcon(Context context, String deviceName) throws ErrorCodeException, ActivationException {
        int srcImgId;

        switch (AuthPointGateway.getInstance().getKeyStore(deviceName).getServiceType()){
            case 101:
                srcImgId = R.drawable.ic_accounts_facebook;
                break;
            case 102:
                srcImgId = R.drawable.ic_accounts_google;
                break;
            case 103:
                srcImgId = R.drawable.ic_accounts_dropbox;
                break;
            case 104:
                srcImgId = R.drawable.ic_accounts_amazon;
                break;
            case 105:
                srcImgId = R.drawable.ic_accounts_wordpress;
                break;
            case 106:
                srcImgId = R.drawable.ic_accounts_dreamhost;
                break;
            case 107:
                srcImgId = R.drawable.ic_accounts_teamviewer;
                break;
            case 108:
                srcImgId = R.drawable.ic_accounts_mailchimp;
                break;
            case 109:
                srcImgId = R.drawable.ic_accounts_okta;
                break;
            case 110:
                srcImgId = R.drawable.ic_accounts_aws;
                break;
            case 111:
                srcImgId = R.drawable.ic_accounts_registrobr;
                break;
            case 112:
                srcImgId = R.drawable.ic_accounts_discord;
                break;
            case 113:
                srcImgId = R.drawable.ic_accounts_github;
                break;
            case 114:
                srcImgId = R.drawable.ic_accounts_slack;
                break;
            case 115:
                srcImgId = R.drawable.ic_accounts_twitter;
                break;
            case 116:
                srcImgId = R.drawable.ic_accounts_lastpass;
                break;
            case 117:
                srcImgId = R.drawable.ic_accounts_paypal;
                break;
            case 118:
                srcImgId = R.drawable.ic_accounts_kraken;
                break;
            default:
                srcImgId = R.drawable.icon_token;
                break;
        }

        return context.getResources().getDrawable(srcImgId);

    }

    @Override
    public List<AccountConfig> getAll() {
        return tokenManager.loadDevices(realm);
    }

    @Override
    public void removeDevice(String deviceName) throws ErrorCodeException {
        DetailsInfo details = AuthPointGateway.getInstance().getDeviceByName(deviceName);

        AccountConfig accountConfig = new AccountConfig();
        String deviceId = details.getDeviceId();
        // The serial is SERIAL_PREFIX plus the id's last five characters in upper case: id
        // a1b2c3d4e5f6 gives SERIAL_PREFIX + 4E5F6. An id shorter than five characters makes
        // substring throw StringIndexOutOfBoundsException.
        String serial = Constants.SERIAL_PREFIX + deviceId.substring(deviceId.length() - 5, deviceId.length()).toUpperCase();
        // This non-PIN account holds the serial in its server URL field.
        accountConfig.setServerUrl(serial);
        accountConfig.setDeviceId(details.getDeviceId());
        accountConfig.setAccountName(deviceName);
        accountConfig.setPinEnabled(false);
        accountConfig.clearSecret();

        AccountConfig existing = tokenManager.findToken(realm, accountConfig.getDeviceId());
        if (existing != null){
            throw new ErrorCodeException("001");
        } else {
            tokenManager.saveToken(realm, accountConfig);
        }
    }

    @Override
    public void loadImageInto(String name, String label, Context context) {
        if (label != null && !label.trim().isEmpty()) {
            tokenManager.setTokenLabel(realm, name, label);
        }
    }

    @Override
    public Observable<Bitmap> loadBitmap(final String name) {

        // defer moves the gateway call and encoding to subscription time and delivers any
        // exception they throw, such as an encoding failure, as onError.
        return Observable.defer(() -> {
            int size = AppUtils.dpToPx(200);

            RequestInfo requestInfo = new RequestInfo(name);

            final String data = AuthPointGateway.getInstance().getDeviceSecret(requestInfo);
            QRCodeWriter writer = new QRCodeWriter();
            // Encode the data as a QR code matrix
            BitMatrix matrix = writer.encode(data,
                    BarcodeFormat.QR_CODE,
                    size, size);

            // encode was given size for both sides, so matrix indices 0 to size-1 stay in range
            // while each module is copied with one setPixel call.
            Bitmap qrImg = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < size; i++) {//width
                for (int j = 0; j < size; j++) {//height
                    qrImg.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            return Observable.just(qrImg);
        }).compose(new FlowableSchedulerTransformer<>());
    }

    @Override
    public void saveBytes(String deviceName, byte[] bytes, Context context) {
        tokenManager.setTokenIcon(realm, deviceName, bytes, context);
    }

    @Override
    public void setEnabled(String name, boolean checked) throws ErrorCodeException, ActivationException {
        AccountConfig inf = getDevice(name);

        if (inf != null) {
            AuthRepository auth = AuthPointGateway.getInstance();

            String newName;
            if (inf.isPinEnabled()) {
                RequestInfo deviceInfo = auth.toDevice(inf);
                auth.setActive(deviceInfo, checked);
                newName = deviceInfo.getName();
            } else {
                SessionInfo requestInfo   = auth.toRequest(inf);
                auth.setFlag(requestInfo, checked);
                newName = requestInfo.getName();
            }

            TokenRepository.getInstance().renameToken(realm, name, newName);
        }
    }

    @Override
    public List<AccountConfig> getActive() {

        List<AccountConfig> tokens = new ArrayList<>();

        List<AccountConfig> credentials = tokenManager.loadTokens(realm);
        List<AccountConfig> devices = tokenManager.loadDevices(realm);

        if (credentials != null) {
            tokens.addAll(credentials);
        }
        if (devices != null) {
            tokens.addAll(devices);
        }

        return tokens;
    }

    @Override
    public List<AccountConfig> findDevices(TokenListListener listener) {
        return tokenManager.loadTokensWithListener(realm, listener);
    }

    @Override
    public void storeEncrypted(final String serial, Context context, byte[] encData, String serverUrl, String domainName, boolean isAlToken) throws ErrorCodeException, ActivationException {
        final AuthRepository auth = AuthPointGateway.getInstance();

        RequestInfo requestInfo = new RequestInfo(serial);
        InfoHolder infoHolder = auth.getKeyPair(requestInfo);

        AccountConfig accountConfig = new AccountConfig();
        accountConfig.setPinEnabled(true);
        accountConfig.setServerUrl(serverUrl);
        accountConfig.setDeviceId(infoHolder.getDeviceId());
        accountConfig.setAccountName(serial);
        accountConfig.setDomain(isAlToken ? domainName : infoHolder.getDomain());
        accountConfig.setBiometricEnabled(isAlToken);

        if (encData != null) {
            accountConfig.storeSecret(encData, context);
        } else {
            accountConfig.clearSecret();
        }

        AccountConfig saved = tokenManager.findToken(realm, accountConfig.getDeviceId());
        if (saved != null) {
            throw new ErrorCodeException("001");
        }

        tokenManager.saveToken(realm, accountConfig);
    }

    @Override
    public List<AccountConfig> getAllDevices() {
        return tokenManager.loadTokens(realm);
    }
}
