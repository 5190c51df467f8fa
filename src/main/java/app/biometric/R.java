package app.biometric;

/**
 * The SDK module's R: its string ids are the app's merged resources.
 */
public final class R {
    public static final class string {
        public static final int wg4 = com.oblato.authpoint.R.string.wg4;
        public static final int wg80 = com.oblato.authpoint.R.string.wg80;
        public static final int wg81 = com.oblato.authpoint.R.string.wg81;
        public static final int wg93 = com.oblato.authpoint.R.string.wg93;
        public static final int oblato_biometric_key = com.oblato.authpoint.R.string.oblato_biometric_key;
    }
}
