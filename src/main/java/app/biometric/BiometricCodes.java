/*
 * Holds four string resource IDs that KeystoreCipherProvider reads for its keystore and cipher
 * settings.
 */
package app.biometric;

public class BiometricCodes {
    public static final int codeOne = R.string.wg4;
    public static final int codeTwo = R.string.wg80;
    public static final int codeThree = R.string.wg81;
    public static final int codeFour = R.string.wg93;

}
