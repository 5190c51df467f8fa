/*
 * Supplies two device identifiers as byte arrays for a context.
 */
package app.identity.storage;

import android.content.Context;

public interface IdentitySource {
    byte[] primaryId(Context context);
    byte[] secondaryId(Context context);
}
