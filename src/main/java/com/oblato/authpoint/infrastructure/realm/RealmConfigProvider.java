package com.oblato.authpoint.infrastructure.realm;

import android.content.Context;
import android.graphics.Bitmap;

import app.identity.storage.ChecksumUtil;
import app.identity.storage.KeystoreCipher;
import app.identity.storage.SecureFileStore;

import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.util.AppUtils;
import com.oblato.authpoint.util.CodecUtil;
import com.oblato.authpoint.util.Constants;
import com.oblato.authpoint.util.PrefsHelper;

import io.realm.b0;
import io.realm.c0;
import io.realm.d0;
import io.realm.i0;
import io.realm.i_2;
import io.realm.j0;
import io.realm.k0;
import io.realm.y;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/** Builds the app-owned Realm configuration and owns schema migrations. */
public class RealmConfigProvider {
    /**
     * Read from R.string.app_alias. It names the KeystoreCipher key, the prefs slot and the
     * SecureFileStore entry for the database key, and it is also passed to builder.e.
     */
    private String keyAlias;
    private Context context;
    private KeystoreCipher keyWrapper;
    public RealmConfigProvider(Context context) {
        this.context = context;
        this.keyAlias = this.context.getString(R.string.app_alias);
        this.keyWrapper = new KeystoreCipher(this.context, keyAlias);
    }

    public b0 buildConfiguration() throws Exception {
        b0.a_2 builder = new b0.a_2();
        // Must run before b(). Any exception propagates, so no configuration is built without a
        // key. Every branch returns transform(512, ...) output, never the stored text.
        byte[] preparedKey = loadOrCreateKey();
        builder.b(preparedKey);
        builder.e(keyAlias);
        builder.f(10L);
        builder.d(new MigrationStep());
        return builder.a();
    }


    /**
     * Stored form of a new key: c's output, wrapped by withChecksum, then encrypted by
     * keystoreCipher. decryptKey undoes these steps in reverse order, so the two methods must
     * change together.
     */
    private String encryptKey(KeystoreCipher keystoreCipher, byte[] keyData) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        String encoded = new String(i.b.b.f.f_2.c(keyData));
        String protected_ = ChecksumUtil.withChecksum(encoded);
        byte[] payload = keystoreCipher.encrypt(protected_.getBytes());
        return new String(payload);
    }

    /**
     * The key material is the text of a random UUID, which is 36 ASCII characters and therefore 36
     * bytes.
     */
    private byte[] generateRandomKey() {
        String id = UUID.randomUUID().toString();
        return id.getBytes();
    }

    /**
     * Sources are tried in order. First, SecureFileStore reports a stored key and prefs hold
     * non-empty text. Second, prefs hold text and keyWrapper still has its key. Otherwise a new
     * key is created and stored. Null and empty prefs text are treated alike.
     */
    private byte[] loadOrCreateKey() throws Exception {
        String cipherKey = PrefsHelper.getRealmKey(context,keyAlias);
        boolean usedPrimary = false;
        try{
            usedPrimary = SecureFileStore.hasStoredKey(context,keyAlias);
        }catch (Exception ignore){}
        if(usedPrimary && cipherKey != null && !cipherKey.isEmpty()){
            String stored = cipherKey;
            String keyText = SecureFileStore.decryptStored(context, stored, keyAlias);
            // This text was written by the fallback below from f_2.e output, so a must read back
            // what e wrote.
            return CodecUtil.transform(512, i.b.b.f.f_2.a(keyText));
        }else if(cipherKey != null && !cipherKey.isEmpty() && keyWrapper.isKeyPresent()){
            byte[] keyArr = decryptKey(keyWrapper,cipherKey);
            return CodecUtil.transform(512, keyArr);
        }else{
            byte[] keyArr = generateRandomKey();
            String keyEnc;
            try {
                keyEnc = encryptKey(keyWrapper, keyArr);
            } catch (IllegalStateException iae) {
                String rawKey = i.b.b.f.f_2.e(keyArr);
                keyEnc = SecureFileStore.encryptStored(context,rawKey,keyAlias);
            }
            // Reached only for a new key. Both stored forms share one prefs slot under keyAlias.
            // Any other exception leaves prefs untouched and propagates.
            PrefsHelper.putRealmKey(context, keyAlias,keyEnc);
            return CodecUtil.transform(512, keyArr);
        }
    }

    /**
     * Undoes encryptKey: decrypt, verify and strip the checksum, then decode with a. Returns null
     * when verifyAndStrip yields an empty string.
     */
    private byte[] decryptKey(KeystoreCipher keystoreCipher,String encKey) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        byte[] payload = keystoreCipher.decrypt(encKey.getBytes());
        String original = new String(payload);
        String strippedKey = ChecksumUtil.verifyAndStrip(original);
        if(strippedKey.isEmpty()){
            return null;
        }
        byte[] keyArr = i.b.b.f.f_2.a(strippedKey);
        return keyArr;
    }

    /**
     * Upgrades one version per block. A database several versions behind runs every later block
     * within one call to a().
     */
    protected class MigrationStep implements d0 {

        /**
         * Each loaded 148 dp square thumbnail is PNG-encoded and hashed, then decoded at 200x200
         * and fed back in until bucket holds limit entries. done runs once, from the callback that
         * reaches limit. If loading fails, d returns false and done never runs.
         */
        private void collectIconHashes(ArrayList<String> bucket, int limit, Bitmap input, Runnable done) {
            int dim = AppUtils.dpToPx(148);
            AppUtils.loadThumbnailFromBitmap(context, input, dim, dim, new b.a.a.q.f_2<Bitmap>() {
                @Override
                public boolean f(Bitmap bmp, Object model, b.a.a.q.k.h_2<Bitmap> targets, b.a.a.n.a_2 source, boolean isFirst) {
                    byte[] rawBytes = AppUtils.toPngBytes(bmp);
                    try {
                        bucket.add(hashToHex(rawBytes));
                    } catch (Exception e) {
                        // A hashing failure still adds an entry, so the count advances and the
                        // chain ends.
                        bucket.add(Constants.EMPTY);
                    }
                    Bitmap reloaded = AppUtils.decodeScaledBitmap(rawBytes, 200, 200);
                    if (bucket.size() < limit)
                        collectIconHashes(bucket, limit, reloaded, done);
                    else
                        done.run();
                    return true;
                }

                @Override
                public boolean d(b.a.a.n.o.p e, Object model, b.a.a.q.k.h_2<Bitmap> targets, boolean isFirst) {
                    return false;
                }
            });
        }

        /**
         * Upper-cased so that hashes.contains in migrateIcons matches regardless of the letter
         * case c produces.
         */
        private String hashToHex(byte[] raw) throws Exception {
            return new String(i.b.b.f.f_2.c(CodecUtil.transform(1, raw))).toUpperCase();
        }

        /**
         * Byte-for-byte comparison against PNG renderings of the 19 bundled icons. A null image or
         * one differing in any byte does not match. All 19 are rendered again on every call.
         */
        private boolean isDefaultIcon(byte[] data) {
            List<byte[]> knownIcons = new ArrayList<>();
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.icon_token)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_amazon)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_aws)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_discord)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_dreamhost)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_dropbox)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_facebook)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_github)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_google)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_kraken)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_lastpass)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_mailchimp)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_okta)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_paypal)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_registrobr)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_slack)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_teamviewer)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_twitter)));
            knownIcons.add(AppUtils.drawableToPngBytes(context.getResources().getDrawable(R.drawable.ic_accounts_wordpress)));
            for (byte[] ic : knownIcons) {
                if (Arrays.equals(ic, data)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Appends each child of srcGroup's tokens list to dstGroup's third-party list and keeps
         * existing entries. A null srcGroup copies nothing.
         */
        private void copyTokenList(io.realm.i_2 srcGroup, io.realm.i_2 dstGroup) {
            if (srcGroup != null) {
                for (i_2 child : srcGroup.W(DbSchema.rowTokensList)) {
                    dstGroup.W(DbSchema.rowThirdPartyTokensList).add(child);
                }
            }
        }

        /**
         * Sets the image to null only where it equals a bundled icon, so custom images remain.
         */
        private void clearDefaultIcons(j0<i_2> records) {
            for (i_2 rec : records) {
                if (isDefaultIcon((byte[]) rec.U(DbSchema.rowImg))) {
                    rec.a0(DbSchema.rowImg, null);
                }
            }
        }

        /**
         * Deletes records of one kind (third-party when thirdMode is true) that are absent from
         * allowed. Records of the other kind are skipped and left to the opposite call.
         */
        private void removeStaleEntries(j0<i_2> allRecords, c0<i_2> allowed, boolean thirdMode) {
            for (i_2 rec : allRecords) {
                boolean inGroup = allowed.contains(rec);
                boolean isThird = rec.U(DbSchema.rowIsThirdParty).equals(true);
                if (inGroup || isThird != thirdMode) continue;
                rec.M();
            }
        }

        /**
         * Hashes ten successive re-renders of icon_token. It then clears the icon of every
         * CachedEntry whose key bytes hash to one of them. Exceptions inside the transaction are
         * swallowed. closeQuietly runs in finally, with conn still null if openRealm throws.
         */
        private void migrateIcons() {
            ArrayList<String> hashes = new ArrayList<>();
            collectIconHashes(hashes, 10,
                    AppUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_token)),
                    new Runnable() {
                        @Override
                        public void run() {
                            y conn = null;
                            try {
                                conn = TokenRepository.openRealm();
                                conn.q1((tx) -> {
                                    try {
                                        for (CachedEntry mark : tx.z1(CachedEntry.class).g()) {
                                            String hexHash = hashToHex(mark.getKeyBytes());
                                            if (hashes.contains(hexHash)) {
                                                TokenRepository.getInstance().setTokenIcon(tx, mark.getSecret(), null, context);
                                            }
                                        }
                                    } catch (Exception ignore) {
                                    }
                                });
                            } finally {
                                TokenRepository.closeQuietly(conn);
                            }
                        }
                    });
        }

        @Override
        public void a(io.realm.h_2 db, long oldVersion, long newVersion) {
            // ver starts at oldVersion and each block ends with ver++. Blocks must therefore stay
            // in ascending order, and each must raise ver even when its table is absent.
            long ver = oldVersion;
            k0 schema = db.g0();
            if (ver == 1) {
                i0 tokenSchema = schema.d(DbSchema.tableEntity);
                if (tokenSchema != null) {
                    tokenSchema.a(DbSchema.rowEmail, String.class)
                            .a(DbSchema.rowIsThirdParty, Boolean.TYPE);

                    // Existing rows get an explicit false for the new flag. TokenRecord's field
                    // also defaults to false.
                    tokenSchema.n((mutable) -> {
                        mutable.c0(DbSchema.rowIsThirdParty, false);
                    });

                    schema.c(DbSchema.tableThirdPartyTokenList)
                            .a(DbSchema.rowId, Long.TYPE, io.realm.j_2.PRIMARY_KEY)
                            .b(DbSchema.rowTokensList, tokenSchema);
                }
                ver++;
            }
            if (ver == 2) {
                i0 regularNode = schema.d(DbSchema.tableTokenList);
                i0 tokenSchema2 = schema.d(DbSchema.tableEntity);
                if (regularNode != null && tokenSchema2 != null) {
                    // The interim row must be read before its table is dropped below. When the
                    // main list has no row, the tokens go into the row from b1 with key 0.
                    io.realm.i_2 previousData = (i_2) db.f1(DbSchema.tableThirdPartyTokenList).h();
                    regularNode.b(DbSchema.rowThirdPartyTokensList, tokenSchema2);
                    io.realm.i_2 currentTp = (i_2) db.f1(DbSchema.tableTokenList).h();
                    if (currentTp == null) {
                        copyTokenList(previousData, db.b1(DbSchema.tableTokenList, 0));
                    } else {
                        regularNode.n((node) -> {
                            copyTokenList(previousData, node);
                        });
                    }
                    schema.n(DbSchema.tableThirdPartyTokenList);
                }
                ver++;
            }
            // Runs only when a list row exists. It applies removeStaleEntries once per list and
            // kind.
            if (ver == 3) {
                i_2 parentNode = (i_2) db.f1(DbSchema.tableTokenList).h();
                if (parentNode != null) {
                    j0<i_2> entries = db.f1(DbSchema.tableEntity).g();
                    removeStaleEntries(entries, parentNode.W(DbSchema.rowThirdPartyTokensList), true);
                    removeStaleEntries(entries, parentNode.W(DbSchema.rowTokensList), false);
                }
                ver++;
            }
            if (ver == 4) {
                i_2 parentNode = (i_2) db.f1(DbSchema.tableTokenList).h();
                if (parentNode != null) {
                    j0<i_2> entries = db.f1(DbSchema.tableEntity).g();
                    clearDefaultIcons(entries);
                }
                ver++;
            }
            if (ver == 5) {
                i0 tokenSchema2 = schema.d(DbSchema.tableEntity);
                if (tokenSchema2 != null) {

                    tokenSchema2.a(DbSchema.rowIsManuallyAdded, Boolean.TYPE);

                    tokenSchema2.n((mutable) -> {
                        mutable.c0(DbSchema.rowIsManuallyAdded, false);
                    });
                }
                ver++;
            }

            if(ver ==6){
                i0 storageSchema = schema.d(DbSchema.tableAppBlobEntity);
                if(storageSchema != null){
                    storageSchema.a(DbSchema.rowLastBackupTimestamp, Long.TYPE)
                            .a(DbSchema.rowLastBackupSize, Long.TYPE);
                }
                ver++;
            }

            if (ver == 7) {

                // Either extends an existing notification table or creates it with the device id
                // as a long primary key.
                i0 tokenSchema2 = schema.d(DbSchema.tableNotificationEntity);
                if (tokenSchema2 != null) {
                    tokenSchema2.a(DbSchema.rowDeviceId, Long.TYPE);
                    tokenSchema2.a(DbSchema.rowNotificationId, String.class);
                } else {
                    schema.c(DbSchema.tableNotificationEntity)
                            .a(DbSchema.rowDeviceId, Long.TYPE, io.realm.j_2.PRIMARY_KEY)
                            .a(DbSchema.rowNotificationId, String.class);
                }
                ver++;
            }
            if (ver == 8) {
                i0 tokenSchema = schema.d(DbSchema.tableEntity);
                if (tokenSchema != null) {
                    tokenSchema.a(DbSchema.rowBrandingImage, byte[].class)
                            .a(DbSchema.rowBrandingLabel, String.class);
                }

                i0 tokenSchema2 = schema.d(DbSchema.tableNotificationEntity);
                if (tokenSchema2 != null) {
                    tokenSchema2.a(DbSchema.rowLastConfigUpdatedOn, Long.class);
                }

                // The Long.class column can hold null, but the destination column below is
                // Long.TYPE. Setting it to 0 first keeps the copied value non-null.
                if ((i_2)db.f1(DbSchema.tableNotificationEntity).h() != null) {
                    j0<i_2> tokenList = db.f1(DbSchema.tableNotificationEntity).g();
                    if (tokenList != null) {
                        for (i_2 tokenEntity : tokenList) {
                            tokenEntity.a0(DbSchema.rowLastConfigUpdatedOn, 0L);
                        }
                    }
                }

                i0 tokenSchema3 = schema.d(DbSchema.tableDeviceInfoEntity);
                if (tokenSchema3 != null) {
                    tokenSchema3.a(DbSchema.rowDeviceId, String.class)
                            .a(DbSchema.rowNotificationId, String.class)
                            .a(DbSchema.rowLastUpdatedOn, Long.TYPE);
                } else {
                    schema.c(DbSchema.tableDeviceInfoEntity)
                            .a(DbSchema.rowDeviceId, String.class, io.realm.j_2.PRIMARY_KEY)
                            .a(DbSchema.rowNotificationId, String.class)
                            .a(DbSchema.rowLastUpdatedOn, Long.TYPE);
                }

                j0<i_2> tokenList = db.f1(DbSchema.tableNotificationEntity).g();
                if (tokenList != null) {
                    for (i_2 tokenEntity : tokenList) {
                        // The device id is a long here and the new key is a String, so 42 becomes
                        // "42".
                        i_2 deviceEntity = db.b1(DbSchema.tableDeviceInfoEntity, tokenEntity.U(DbSchema.rowDeviceId).toString());
                        deviceEntity.a0(DbSchema.rowNotificationId, tokenEntity.U(DbSchema.rowNotificationId));
                        deviceEntity.a0(DbSchema.rowLastUpdatedOn, tokenEntity.U(DbSchema.rowLastConfigUpdatedOn));

                        // Each source row is deleted after copying, and the whole table is dropped
                        // after the loop.
                        tokenEntity.M();
                    }
                }
                schema.n(DbSchema.tableNotificationEntity);
                ver++;
            }

            if (ver == 9) {
                // Resets every device's last update time to 0. Icon migration starts only when a
                // list row exists.
                if ((i_2)db.f1(DbSchema.tableDeviceInfoEntity).h() != null) {
                    j0<i_2> tokenList = db.f1(DbSchema.tableDeviceInfoEntity).g();
                    if (tokenList != null) {
                        for (i_2 tokenEntity : tokenList) {
                            tokenEntity.a0(DbSchema.rowLastUpdatedOn, 0L);
                        }
                    }
                }

                if ((i_2)db.f1(DbSchema.tableTokenList).h() != null) {
                    migrateIcons();
                }
            }
        }

    }
}
