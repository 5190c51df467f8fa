package com.oblato.authpoint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.AccountConfig;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The token lists that the main screen, backup and migration read from AccountTokenStore. */
@RunWith(RobolectricTestRunner.class)
public class AccountTokenStoreTest {

    private Realm realm;
    private AccountTokenStore store;

    @Before
    public void setUp() {
        realm = TokenRepository.openRealm();
        store = new AccountTokenStore(realm);
    }

    @After
    public void tearDown() {
        TokenRepository.closeQuietly(realm);
    }

    private void save(String name, String id, boolean thirdParty) throws Exception {
        AccountConfig config = new AccountConfig();
        config.setAccountName(name);
        config.setDeviceId(id);
        config.setPinEnabled(thirdParty);
        TokenRepository.getInstance().saveToken(realm, config);
    }

    private static List<String> names(List<AccountConfig> tokens) {
        List<String> names = new ArrayList<>();
        for (AccountConfig token : tokens) {
            names.add(token.getAccountName());
        }
        return names;
    }

    @Test
    public void managedAndThirdPartyTokensAreListedApartInTheirOrder() throws Exception {
        assertTrue(store.isEmpty());
        save("managed-a", "1", false);
        save("totp-b", "2", true);
        save("managed-c", "3", false);

        assertFalse(store.isEmpty());
        assertEquals(Arrays.asList("managed-a", "managed-c"), names(store.getAllDevices()));
        assertEquals(Arrays.asList("managed-a", "managed-c"), store.getNames());
        assertEquals(Arrays.asList("totp-b"), names(store.getAll()));
        assertEquals(Arrays.asList("managed-a", "managed-c", "totp-b"), names(store.getActive()));
    }

    @Test
    public void reorderMovesATokenAndAddDeviceRemovesTheMigratedOne() throws Exception {
        save("managed-a", "1", false);
        save("managed-b", "2", false);
        save("managed-c", "3", false);

        store.reorder(store.getAllDevices(), 0, 1);
        assertEquals(Arrays.asList("managed-b", "managed-a", "managed-c"), store.getNames());

        store.addDevice(store.getAllDevices().get(1));
        assertEquals(Arrays.asList("managed-b", "managed-c"), store.getNames());
    }
}
