package com.oblato.authpoint.infrastructure.realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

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
}
