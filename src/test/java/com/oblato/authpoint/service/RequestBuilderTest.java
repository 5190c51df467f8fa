package com.oblato.authpoint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.config.ErrorType;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ErrorCodeException;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scanned code is sorted before anything is activated. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    @Test
    public void scannedCodesAreClassified() {
        AuthPointGateway.getInstance().initialize(RuntimeEnvironment.getApplication());
        RequestBuilder builder = new RequestBuilder();
        List<AccountConfig> none = Collections.emptyList();

        assertEquals(ErrorType.THIRD_PARTY_ACTIVATION, builder.createSession(
                "otpauth://totp/Example:alice@example.com?secret=JBSWY3DPEHPK3PXP&issuer=Example", none));
        assertEquals(ErrorType.UNSUPPORTED, builder.createSession("not a token", none));
        try {
            // A transaction code while no managed token exists: the SDK's 412 becomes "578".
            builder.createSession("YWJj:ZGVm", none);
            fail("a transaction code without tokens was classified");
        } catch (Exception e) {
            assertEquals("578", ((ErrorCodeException) e).getCode());
        }

        assertTrue(builder.isValid("otpauth://totp/x?secret=JBSWY3DPEHPK3PXP"));
        assertFalse(builder.isValid(""));
        assertFalse(builder.isValid(null));
    }
}
