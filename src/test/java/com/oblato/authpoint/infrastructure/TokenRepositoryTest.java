package com.oblato.authpoint.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblato.authpoint.infrastructure.realm.TokenListListener;
import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.util.Constants;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenRepositoryTest {
    private final TokenRepository repo = TokenRepository.getInstance();
    private final List<String> told = new ArrayList<>();
    private Realm realm;

    private final TokenListListener listener = new TokenListListener() {
        @Override
        public void onItemRemoved(int first, int second, String text) {
            told.add("removed " + first + " " + text);
        }

        @Override
        public void onItemRangeChanged(int first, int second, String text) {
            told.add("changed " + first + "+" + second + " " + text);
        }
    };

    @Before
    public void open() {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name(UUID.randomUUID().toString()).build());
        realm = TokenRepository.openRealm();
        repo.loadTokensWithListener(realm, listener);
    }

    @After
    public void close() {
        TokenRepository.closeQuietly(realm);
    }

    private void save(String deviceId, String name) throws Exception {
        AccountConfig token = new AccountConfig();
        token.setDeviceId(deviceId);
        token.setAccountName(name);
        token.setServerUrl("label " + name);
        token.setSecret(new byte[]{1, 2});
        repo.saveToken(realm, token);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (AccountConfig token : repo.loadTokens(realm)) names.add(token.getAccountName());
        return names;
    }

    @Test
    public void savedTokenComesBackAndUpdateAndReorderPersist() throws Exception {
        save("A1", "alpha");
        save("B2", "beta");
        assertEquals(Arrays.asList("alpha", "beta"), names());
        AccountConfig found = repo.findToken(realm, "B2");
        assertEquals("label beta", found.getServerUrl());
        assertTrue(Arrays.equals(new byte[]{1, 2}, found.getSecret()));

        repo.renameToken(realm, "A1", "gamma");
        assertEquals("gamma", repo.findToken(realm, "A1").getAccountName());
        repo.moveToken(realm, repo.loadTokens(realm), 0, 1);
        assertEquals(Arrays.asList("beta", "gamma"), names());
        assertEquals("changed 0+2 " + Constants.TAG_SECTION_WG, told.get(told.size() - 1));
    }

    @Test
    public void deleteRemovesTokenAndTellsListener() throws Exception {
        save("A1", "alpha");
        save("B2", "beta");
        names();
        told.clear();
        repo.deleteToken(realm, "A1");
        assertNull(repo.findToken(realm, "A1"));
        assertEquals(Arrays.asList("beta"), names());
        assertEquals(Arrays.asList("removed 0 " + Constants.TAG_SECTION_WG), told);
    }

    @Test
    public void failedWriteLeavesNoTransactionOpen() throws Exception {
        repo.renameToken(realm, "missing", "x");
        assertFalse(realm.isInTransaction());
        save("A1", "alpha");
        assertEquals(Arrays.asList("alpha"), names());
    }

    @Test
    public void fallbackKeepsTheThreadsRealmOpen() throws Exception {
        Realm stale = realm;
        stale.close();
        realm = TokenRepository.openRealm();
        save("A1", "alpha");
        assertEquals(1, repo.loadTokens(stale).size());
        assertFalse(realm.isClosed());
    }
}
