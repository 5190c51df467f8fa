package com.oblato.authpoint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.Message;
import com.oblato.authpoint.model.NotificationType;
import com.oblato.authpoint.model.PushMessage;

import io.realm.Realm;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Check push": of the messages pulled from the account servers, the newest becomes the pending push. */
@RunWith(RobolectricTestRunner.class)
public class SyncObserverTest {

    private Realm realm;
    private DeviceSync sync;
    private PushMessage found;
    private Throwable failure;
    private boolean empty;

    private final DeviceSync.ResultCallback callback = new DeviceSync.ResultCallback() {
        @Override
        public void onSuccess(PushMessage result) {
            found = result;
        }

        @Override
        public void onError(Throwable error) {
            failure = error;
        }

        @Override
        public void onEmpty() {
            empty = true;
        }
    };

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        AuthPointGateway.getInstance().initialize(app);
        realm = TokenRepository.openRealm();
        sync = (DeviceSync) DeviceSync.create(realm, app);
    }

    @After
    public void tearDown() {
        TokenRepository.closeQuietly(realm);
    }

    private static Message message(String data, int type, long createdOn) throws Exception {
        return new Message(new JSONObject().put("data", data).put("type", type).put("createdOn", createdOn).toString());
    }

    @Test
    public void theNewestMessageIsSavedAsThePendingPush() throws Exception {
        sync.devices.add(message("older", 1, 100));
        sync.devices.add(null);
        sync.devices.add(message("newest", 2, 300));
        sync.devices.add(message("middle", 1, 200));

        new SyncObserver(sync, callback).onComplete();

        assertNull(failure);
        assertEquals("newest", found.getData());
        assertEquals(NotificationType.DEVICE_NOTIFICATION.getCode().intValue(), found.getType());
        assertEquals("newest", new SettingsStoreImpl(realm).getSettings().getData());
    }

    @Test
    public void withoutMessagesTheFirstErrorOrNothingIsReported() {
        sync.errors.add(new ConnectException());
        sync.errors.add(new IOException());
        new SyncObserver(sync, callback).onComplete();
        assertTrue(failure instanceof ConnectException);

        sync.errors.clear();
        new SyncObserver(sync, callback).onComplete();
        assertTrue(empty);
    }
}
