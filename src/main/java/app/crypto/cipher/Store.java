/*
 * Declares loading, clearing, storing and removing of RequestData entries keyed by strings.
 */
package app.crypto.cipher;

import app.remote.config.RequestData;

public interface Store {

    void load(String file);
    void clear();

    void put(String k, RequestData v);
    void remove(String file);

}
