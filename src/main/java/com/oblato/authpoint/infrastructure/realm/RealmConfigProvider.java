/*
 * Produces an encrypted RealmConfiguration and upgrades older databases to schema version 10.
 * buildConfiguration gets its key from loadOrCreateKey, which decrypts a copy kept in preferences
 * with either SecureFileStore or the KeystoreCipher, or else generates a fresh key and stores it
 * wrapped by one of them. The inner MigrationStep walks the schema from the stored version one
 * step at a time using the DbSchema names. Its last step starts an icon cleanup that hashes a
 * chain of thumbnails and clears matching token icons.
 */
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

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import org.bouncycastle.util.encoders.Hex;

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
     * The app_alias string serves as the keystore alias, the preference key for the wrapped key,
     * the SecureFileStore alias and the Realm file name, so a different value points at a
     * different database file and stored key.
     */
    private String keyAlias;
    private Context context;
    private KeystoreCipher keyWrapper;
    public RealmConfigProvider(Context context) {
        this.context = context;
        this.keyAlias = this.context.getString(R.string.app_alias);
        this.keyWrapper = new KeystoreCipher(this.context, keyAlias);
    }

    public RealmConfiguration buildConfiguration() throws Exception {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        byte[] preparedKey = loadOrCreateKey();
        builder.encryptionKey(preparedKey);
        builder.name(keyAlias);
        // Must equal the version the migration chain ends on: migrate advances one step at a time
        // from the stored version, and its last step is the one for version 9.
        builder.schemaVersion(10L);
        builder.migration(new MigrationStep());
        return builder.build();
    }


    /**
     * Hex-encodes the key, adds a checksum through ChecksumUtil, encrypts the result with the
     * keystore cipher and returns it as a String for preferences; decryptKey undoes these steps in
     * reverse order.
     */
    private String encryptKey(KeystoreCipher keystoreCipher, byte[] keyData) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        String encoded = new String(Hex.encode(keyData));
        String protected_ = ChecksumUtil.withChecksum(encoded);
        byte[] payload = keystoreCipher.encrypt(protected_.getBytes());
        return new String(payload);
    }

    private byte[] generateRandomKey() {
        // A random UUID's text form is 36 ASCII characters, so the raw key is 36 bytes, or 72 hex
        // characters once encoded.
        String id = UUID.randomUUID().toString();
        return id.getBytes();
    }

    /**
     * Returns the same derived key on every launch: both stored forms hold the raw bytes as hex,
     * so each decrypt branch recovers exactly what the generate branch passed to
     * CodecUtil.transform with 512.
     */
    private byte[] loadOrCreateKey() throws Exception {
        String cipherKey = PrefsHelper.getRealmKey(context,keyAlias);
        boolean usedPrimary = false;
        try{
            // Any failure while probing SecureFileStore counts as no key stored there, which lets
            // the keystore branch or key generation take over.
            usedPrimary = SecureFileStore.hasStoredKey(context,keyAlias);
        }catch (Exception ignore){}
        // SecureFileStore is tried first, and only when preferences also hold a non-empty wrapped
        // value; its decryption yields the hex text written by the fallback below.
        if(usedPrimary && cipherKey != null && !cipherKey.isEmpty()){
            String stored = cipherKey;
            String keyText = SecureFileStore.decryptStored(context, stored, keyAlias);
            return CodecUtil.transform(512, Hex.decode(keyText));
        }else if(cipherKey != null && !cipherKey.isEmpty() && keyWrapper.isKeyPresent()){
            byte[] keyArr = decryptKey(keyWrapper,cipherKey);
            return CodecUtil.transform(512, keyArr);
        }else{
            // On first launch, or when no stored key is usable, a new key is made, wrapped and
            // written to preferences before it is returned.
            byte[] keyArr = generateRandomKey();
            String keyEnc;
            try {
                keyEnc = encryptKey(keyWrapper, keyArr);
            } catch (IllegalStateException iae) {
                String rawKey = Hex.toHexString(keyArr);
                keyEnc = SecureFileStore.encryptStored(context,rawKey,keyAlias);
            }
            PrefsHelper.putRealmKey(context, keyAlias,keyEnc);
            return CodecUtil.transform(512, keyArr);
        }
    }

    /**
     * Decrypts the preference value with the keystore cipher, checks and removes the checksum,
     * then hex-decodes what remains back to the raw key bytes.
     */
    private byte[] decryptKey(KeystoreCipher keystoreCipher,String encKey) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException {
        byte[] payload = keystoreCipher.decrypt(encKey.getBytes());
        String original = new String(payload);
        String strippedKey = ChecksumUtil.verifyAndStrip(original);
        if(strippedKey.isEmpty()){
            return null;
        }
        byte[] keyArr = Hex.decode(strippedKey);
        return keyArr;
    }

    /**
     * Runs inside Realm's migration with a DynamicRealm, so every table and field is addressed by
     * the DbSchema strings rather than by entity classes.
     */
    protected class MigrationStep implements RealmMigration {

        /**
         * Builds a chain of icon hashes. Each ready thumbnail becomes PNG bytes and is hashed,
         * then those bytes are decoded again and fed to the next round until the bucket holds
         * limit entries, when done runs. With limit 10, the first hash comes from the original
         * bitmap and the nine after it come from successive re-decodes.
         */
        private void collectIconHashes(ArrayList<String> bucket, int limit, Bitmap input, Runnable done) {
            // 148 is passed through AppUtils.dpToPx and used as both the width and the height of
            // the thumbnail.
            int dim = AppUtils.dpToPx(148);
            AppUtils.loadThumbnailFromBitmap(context, input, dim, dim, new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap bmp, Object model, Target<Bitmap> targets, DataSource source, boolean isFirst) {
                    byte[] rawBytes = AppUtils.toPngBytes(bmp);
                    try {
                        bucket.add(hashToHex(rawBytes));
                    } catch (Exception e) {
                        // A failed hash still adds an entry, so the count keeps growing toward
                        // limit and the chain still ends.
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
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> targets, boolean isFirst) {
                    // Returning false leaves the failure to Glide's default handling; in that case
                    // no hash is added and done is not run.
                    return false;
                }
            });
        }

        /**
         * Uppercase hex of CodecUtil.transform with 1 applied to the bytes; migrateIcons uses this
         * same function, so stored and collected hashes compare as equal strings.
         */
        private String hashToHex(byte[] raw) throws Exception {
            return new String(Hex.encode(CodecUtil.transform(1, raw))).toUpperCase();
        }

        /**
         * Builds PNG bytes of every bundled default icon on each call and reports whether data
         * matches one byte for byte; a null input matches none.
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
         * Appends every token in the source's tokens list to the destination's third-party tokens
         * list; a null source copies nothing.
         */
        private void copyTokenList(DynamicRealmObject srcGroup, DynamicRealmObject dstGroup) {
            if (srcGroup != null) {
                for (DynamicRealmObject child : srcGroup.getList(DbSchema.rowTokensList)) {
                    dstGroup.getList(DbSchema.rowThirdPartyTokensList).add(child);
                }
            }
        }

        /**
         * Clears the stored image of each record whose bytes equal a bundled default icon and
         * leaves other images untouched.
         */
        private void clearDefaultIcons(RealmResults<DynamicRealmObject> records) {
            for (DynamicRealmObject rec : records) {
                if (isDefaultIcon((byte[]) rec.get(DbSchema.rowImg))) {
                    rec.set(DbSchema.rowImg, null);
                }
            }
        }

        /**
         * Deletes records of the given kind that are absent from allowed. With thirdMode true, a
         * third-party record missing from allowed is deleted, a third-party record in allowed
         * stays, and a record that is not third-party is skipped so the other call can judge it.
         */
        private void removeStaleEntries(RealmResults<DynamicRealmObject> allRecords, RealmList<DynamicRealmObject> allowed, boolean thirdMode) {
            for (DynamicRealmObject rec : allRecords) {
                boolean inGroup = allowed.contains(rec);
                boolean isThird = rec.get(DbSchema.rowIsThirdParty).equals(true);
                if (inGroup || isThird != thirdMode) continue;
                rec.deleteFromRealm();
            }
        }

        /**
         * Once ten hashes have been collected from the default token icon, opens a separate Realm
         * through TokenRepository and clears the icon of every CachedEntry whose key-byte hash is
         * among them.
         */
        private void migrateIcons() {
            ArrayList<String> hashes = new ArrayList<>();
            collectIconHashes(hashes, 10,
                    AppUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_token)),
                    new Runnable() {
                        @Override
                        public void run() {
                            Realm conn = null;
                            try {
                                conn = TokenRepository.openRealm();
                                conn.executeTransaction((tx) -> {
                                    for (CachedEntry mark : tx.where(CachedEntry.class).findAll()) {
                                        // A failure on one entry skips only that entry; the rest
                                        // of the transaction continues.
                                        try {
                                            String hexHash = hashToHex(mark.getKeyBytes());
                                            if (hashes.contains(hexHash)) {
                                                TokenRepository.getInstance().setTokenIcon(tx, mark.getSecret(), null, context);
                                            }
                                        } catch (Exception ignore) {
                                        }
                                    }
                                });
                            } finally {
                                TokenRepository.closeQuietly(conn);
                            }
                        }
                    });
        }

        /**
         * The steps are sequential ifs, each ending with ver++, so a database at version 6 runs
         * the steps for 6, 7, 8 and 9 in that order, and each step can rely on the earlier ones
         * having run.
         */
        @Override
        public void migrate(DynamicRealm db, long oldVersion, long newVersion) {
            long ver = oldVersion;
            RealmSchema schema = db.getSchema();
            // Version 1: adds email and a third-party flag to tokens, marks every existing token
            // as not third-party, and creates the third-party list table keyed by id.
            if (ver == 1) {
                RealmObjectSchema tokenSchema = schema.get(DbSchema.tableEntity);
                if (tokenSchema != null) {
                    tokenSchema.addField(DbSchema.rowEmail, String.class)
                            .addField(DbSchema.rowIsThirdParty, Boolean.TYPE);

                    tokenSchema.transform((mutable) -> {
                        mutable.setBoolean(DbSchema.rowIsThirdParty, false);
                    });

                    schema.create(DbSchema.tableThirdPartyTokenList)
                            .addField(DbSchema.rowId, Long.TYPE, FieldAttribute.PRIMARY_KEY)
                            .addRealmListField(DbSchema.rowTokensList, tokenSchema);
                }
                // The version advances even when the token table is missing, so later steps still
                // run.
                ver++;
            }
            if (ver == 2) {
                RealmObjectSchema regularNode = schema.get(DbSchema.tableTokenList);
                RealmObjectSchema tokenSchema2 = schema.get(DbSchema.tableEntity);
                if (regularNode != null && tokenSchema2 != null) {
                    // The old third-party list is read before its table is removed at the end of
                    // this step, because the copy below depends on it.
                    DynamicRealmObject previousData = (DynamicRealmObject) db.where(DbSchema.tableThirdPartyTokenList).findFirst();
                    regularNode.addRealmListField(DbSchema.rowThirdPartyTokensList, tokenSchema2);
                    DynamicRealmObject currentTp = (DynamicRealmObject) db.where(DbSchema.tableTokenList).findFirst();
                    // With no list-holder yet, one is created with primary key 0 to receive the
                    // copied tokens; otherwise every existing holder gets them.
                    if (currentTp == null) {
                        copyTokenList(previousData, db.createObject(DbSchema.tableTokenList, 0));
                    } else {
                        regularNode.transform((node) -> {
                            copyTokenList(previousData, node);
                        });
                    }
                    schema.remove(DbSchema.tableThirdPartyTokenList);
                }
                ver++;
            }
            // Version 3: deletes token rows that are not referenced by the list matching their
            // third-party flag; the two calls cover both kinds of row.
            if (ver == 3) {
                DynamicRealmObject parentNode = (DynamicRealmObject) db.where(DbSchema.tableTokenList).findFirst();
                if (parentNode != null) {
                    RealmResults<DynamicRealmObject> entries = db.where(DbSchema.tableEntity).findAll();
                    removeStaleEntries(entries, parentNode.getList(DbSchema.rowThirdPartyTokensList), true);
                    removeStaleEntries(entries, parentNode.getList(DbSchema.rowTokensList), false);
                }
                ver++;
            }
            // Version 4: drops images equal to bundled default icons, but only when a list-holder
            // exists.
            if (ver == 4) {
                DynamicRealmObject parentNode = (DynamicRealmObject) db.where(DbSchema.tableTokenList).findFirst();
                if (parentNode != null) {
                    RealmResults<DynamicRealmObject> entries = db.where(DbSchema.tableEntity).findAll();
                    clearDefaultIcons(entries);
                }
                ver++;
            }
            // Version 5: adds the manually-added flag and sets it to false on every existing
            // token.
            if (ver == 5) {
                RealmObjectSchema tokenSchema2 = schema.get(DbSchema.tableEntity);
                if (tokenSchema2 != null) {

                    tokenSchema2.addField(DbSchema.rowIsManuallyAdded, Boolean.TYPE);

                    tokenSchema2.transform((mutable) -> {
                        mutable.setBoolean(DbSchema.rowIsManuallyAdded, false);
                    });
                }
                ver++;
            }

            // Version 6: adds the backup timestamp and size to the app blob table; these are the
            // fields BackupInfo keeps.
            if(ver ==6){
                RealmObjectSchema storageSchema = schema.get(DbSchema.tableAppBlobEntity);
                if(storageSchema != null){
                    storageSchema.addField(DbSchema.rowLastBackupTimestamp, Long.TYPE)
                            .addField(DbSchema.rowLastBackupSize, Long.TYPE);
                }
                ver++;
            }

            // Version 7: gives the notification table a long deviceId and a notificationId,
            // creating the table with deviceId as its primary key if it is absent.
            if (ver == 7) {

                RealmObjectSchema tokenSchema2 = schema.get(DbSchema.tableNotificationEntity);
                if (tokenSchema2 != null) {
                    tokenSchema2.addField(DbSchema.rowDeviceId, Long.TYPE);
                    tokenSchema2.addField(DbSchema.rowNotificationId, String.class);
                } else {
                    schema.create(DbSchema.tableNotificationEntity)
                            .addField(DbSchema.rowDeviceId, Long.TYPE, FieldAttribute.PRIMARY_KEY)
                            .addField(DbSchema.rowNotificationId, String.class);
                }
                ver++;
            }
            // Version 8: adds branding fields to tokens, moves every notification row into the
            // device-info table, then drops the notification table.
            if (ver == 8) {
                RealmObjectSchema tokenSchema = schema.get(DbSchema.tableEntity);
                if (tokenSchema != null) {
                    tokenSchema.addField(DbSchema.rowBrandingImage, byte[].class)
                            .addField(DbSchema.rowBrandingLabel, String.class);
                }

                RealmObjectSchema tokenSchema2 = schema.get(DbSchema.tableNotificationEntity);
                if (tokenSchema2 != null) {
                    // A boxed Long field is nullable and starts empty, so every row is set to 0
                    // below before its value is copied into the device-info table's primitive
                    // long.
                    tokenSchema2.addField(DbSchema.rowLastConfigUpdatedOn, Long.class);
                }

                if ((DynamicRealmObject)db.where(DbSchema.tableNotificationEntity).findFirst() != null) {
                    RealmResults<DynamicRealmObject> tokenList = db.where(DbSchema.tableNotificationEntity).findAll();
                    if (tokenList != null) {
                        for (DynamicRealmObject tokenEntity : tokenList) {
                            tokenEntity.set(DbSchema.rowLastConfigUpdatedOn, 0L);
                        }
                    }
                }

                RealmObjectSchema tokenSchema3 = schema.get(DbSchema.tableDeviceInfoEntity);
                if (tokenSchema3 != null) {
                    tokenSchema3.addField(DbSchema.rowDeviceId, String.class)
                            .addField(DbSchema.rowNotificationId, String.class)
                            .addField(DbSchema.rowLastUpdatedOn, Long.TYPE);
                } else {
                    schema.create(DbSchema.tableDeviceInfoEntity)
                            .addField(DbSchema.rowDeviceId, String.class, FieldAttribute.PRIMARY_KEY)
                            .addField(DbSchema.rowNotificationId, String.class)
                            .addField(DbSchema.rowLastUpdatedOn, Long.TYPE);
                }

                RealmResults<DynamicRealmObject> tokenList = db.where(DbSchema.tableNotificationEntity).findAll();
                if (tokenList != null) {
                    for (DynamicRealmObject tokenEntity : tokenList) {
                        // The long deviceId becomes the String primary key of the new row, so 42
                        // becomes "42"; each source row is deleted once it has been copied.
                        DynamicRealmObject deviceEntity = db.createObject(DbSchema.tableDeviceInfoEntity, tokenEntity.get(DbSchema.rowDeviceId).toString());
                        deviceEntity.set(DbSchema.rowNotificationId, tokenEntity.get(DbSchema.rowNotificationId));
                        deviceEntity.set(DbSchema.rowLastUpdatedOn, tokenEntity.get(DbSchema.rowLastConfigUpdatedOn));

                        tokenEntity.deleteFromRealm();
                    }
                }
                schema.remove(DbSchema.tableNotificationEntity);
                ver++;
            }

            // Version 9: resets lastUpdatedOn to 0 on every device-info row and, if a list-holder
            // exists, starts the icon cleanup.
            if (ver == 9) {
                if ((DynamicRealmObject)db.where(DbSchema.tableDeviceInfoEntity).findFirst() != null) {
                    RealmResults<DynamicRealmObject> tokenList = db.where(DbSchema.tableDeviceInfoEntity).findAll();
                    if (tokenList != null) {
                        for (DynamicRealmObject tokenEntity : tokenList) {
                            tokenEntity.set(DbSchema.rowLastUpdatedOn, 0L);
                        }
                    }
                }

                if ((DynamicRealmObject)db.where(DbSchema.tableTokenList).findFirst() != null) {
                    migrateIcons();
                }
            }
        }

    }
}
