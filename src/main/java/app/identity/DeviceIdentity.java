/*
 * Builds a configuration store from two device identifiers. The constructor rejects a null context
 * and initialises ResourceStrings. It then waits via waitForInit, reads both identifiers from a
 * SettingsIdentitySource and passes them to the inherited initWithKeyPair. Any result other than
 * "0" is thrown as an IdentityException carrying that code.
 */
package app.identity;

import android.content.Context;

import app.config.ConfigStore;
import app.identity.storage.SettingsIdentitySource;
import app.loader.impl.DefaultFetcher;
import app.remote.config.IdentityException;
import app.resources.ResourceException;
import app.resources.ResourceStrings;

public class DeviceIdentity extends DefaultFetcher implements ConfigStore {
    Context context = null;
    public DeviceIdentity(Context context) throws ResourceException, IdentityException, InterruptedException {
        if(context == null){
            throw new IdentityException("414");
        }
        // Must run before initResult, because SettingsIdentitySource reads its names and seeds
        // through ResourceStrings.get.
        ResourceStrings.init(context);
        this.context = context;
        String result = initResult();
        if(!"0".equals(result)){
            throw new IdentityException(result);
        }
    }

    private byte[] loadPrimaryId(Context context){
        // Takes its bytes from secondaryId, while loadSecondaryId takes primaryId; initResult
        // passes them in that order, and either may be null.
        return new SettingsIdentitySource().secondaryId(context);

    }

    private byte[] loadSecondaryId(Context context){
        return new SettingsIdentitySource().primaryId(context);

    }

    private String initResult() throws InterruptedException {
        waitForInit(context);
        return initWithKeyPair(loadPrimaryId(context), loadSecondaryId(context));
    }
}
