package app.guard.setup;

import android.content.Context;

public class SecuritySetup {
    public void configure(Context context, b.c.a.a.a_2.b_2 vpnManager) {
        b.c.a.a.a_2 detector = b.c.a.a.a_2.w(context);

        detector.u(true);
        detector.v(false);

        detector.o(vpnManager);
    }
}
