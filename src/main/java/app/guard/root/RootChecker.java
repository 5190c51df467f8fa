/*
 * Reports whether the device looks rooted by running the RootBeer checks with logging turned off.
 */
package app.guard.root;

import android.content.Context;

import com.scottyab.rootbeer.RootBeer;

public class RootChecker {
    public boolean isRooted(Context context) {
        RootBeer detector = new RootBeer(context);

        detector.setLogging(false);

        return detector.isRooted();
    }
}
