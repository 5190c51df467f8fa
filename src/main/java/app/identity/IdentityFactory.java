/*
 * Fetcher that builds a new DeviceIdentity on every load call, so each load repeats identifier
 * derivation and passes its exceptions on.
 */
package app.identity;

import android.content.Context;

import app.config.ConfigStore;
import app.loader.Fetcher;
import app.remote.config.IdentityException;
import app.resources.ResourceException;

public class IdentityFactory implements Fetcher<ConfigStore> {
    @Override
    public ConfigStore load(Context context) throws ResourceException, IdentityException, InterruptedException {
        return new DeviceIdentity(context);
    }
}
