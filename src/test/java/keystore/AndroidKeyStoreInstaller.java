package keystore;

import java.security.Security;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Installs the keystore stand-in before the tests run, as Android installs its provider at process start. */
public class AndroidKeyStoreInstaller extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
    }
}
