package com.oblato.authpoint.infrastructure.realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealmConfigProviderTest {
    @Test
    public void keyKeptThroughTheKeystoreOpensTheStoreAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        RealmConfiguration first = new RealmConfigProvider(context).buildConfiguration();
        assertEquals(64, first.getEncryptionKey().length);
        Realm.getInstance(first).close();

        RealmConfiguration second = new RealmConfigProvider(context).buildConfiguration();
        assertArrayEquals(first.getEncryptionKey(), second.getEncryptionKey());
        Realm.getInstance(second).close();
    }

    @Test
    public void migrationMovesNotificationRowsToDeviceInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        // An old database at version 7, holding one row of the notification table.
        Realm.getInstance(new RealmConfiguration.Builder().name("old").schemaVersion(6).build()).close();
        Realm.getInstance(new RealmConfiguration.Builder().name("old").schemaVersion(7).migration((db, from, to) -> {
            db.getSchema().create(DbSchema.tableNotificationEntity)
                    .addField(DbSchema.rowDeviceId, long.class, FieldAttribute.PRIMARY_KEY)
                    .addField(DbSchema.rowNotificationId, String.class);
            db.createObject(DbSchema.tableNotificationEntity, 42L).set(DbSchema.rowNotificationId, "N42");
        }).build()).close();

        RealmConfigProvider provider = new RealmConfigProvider(context);
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("old").schemaVersion(10)
                .migration(provider.new MigrationStep()).build());
        TokenEntity device = new SeedDao().find(realm, "42");
        assertEquals("N42", device.getAlias());
        assertEquals(0, device.getTimestamp());
        realm.close();
    }
}
