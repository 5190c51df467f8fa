package app.loader;

import android.content.Context;

import app.error.LoadException;
import app.remote.config.IdentityException;

/**
 * Source fetcher interface.
 *
 * @param <T> the payload type
 */
public interface Fetcher<T> {

    /**
     * Load the payload.
     *
     * @param context the calling context
     * @return the payload
     * @throws InterruptedException if interrupted
     */
    T load(Context context) throws LoadException, IdentityException, InterruptedException;
}
