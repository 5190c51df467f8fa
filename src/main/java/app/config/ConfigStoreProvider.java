/*
 * Returns a ConfigStore by delegating to a static Fetcher. Its load builds a new IdentityFactory
 * on each call and returns what that factory loads for the given context. Load, identity and
 * interrupt exceptions pass straight through.
 */
package app.config;

import android.content.Context;

import app.error.LoadException;
import app.identity.IdentityFactory;
import app.loader.Fetcher;
import app.remote.config.IdentityException;

public class ConfigStoreProvider {
	private static Fetcher<ConfigStore> instance		=	new Fetcher<ConfigStore>() {
		@Override
		public ConfigStore load(Context context) throws LoadException, IdentityException, InterruptedException {
			return new IdentityFactory().load(context);
		}
	};

	public static ConfigStore getConfigStore(Context context)
			throws LoadException, IdentityException, InterruptedException {

		return instance.load(context);
	}
}
