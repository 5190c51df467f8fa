/*
 * Wraps CodeGenerator in SHA-512 mode, feeding it the Unix time in seconds plus epochOffset as its
 * time input.
 */
package app.otp;

import app.device.CryptoUtils;

public class OtpFacade {
    public static long currentCounter(int epochOffset) {
        return System.currentTimeMillis() / 1000 + epochOffset;
    }

    /**
     * otp37 is otp1 followed by the result of CryptoUtils.transform(512, otp2), and a null otp1 or
     * otp2 contributes no bytes. result is passed on as the HMAC key.
     */
    public static String generateChallengeOtp(byte[] result, byte[] otp1, byte[] otp2, int pcl, int lvl, int epochOffset, StringBuffer sb) {
        int otp1Len;
        int otp2Len;
        byte[] hashedOtp2 = otp2;

        otp1Len = (otp1 != null) ? otp1.length : 0;
        otp2Len = (otp2 != null) ? ((hashedOtp2 = CryptoUtils.transform(512, otp2)).length) : 0;

        byte[] otp37 = new byte[otp1Len + otp2Len];
        for (int i = 0; i < otp1Len; i++) otp37[i] = otp1[i];
        for (int i = 0; i < otp2Len; i++) otp37[otp1Len + i] = hashedOtp2[i];

        return (new CodeGenerator()).generate(result, pcl, lvl, currentCounter(epochOffset), otp37,
                512, sb);
    }

    public static String generateOtp(byte[] result, byte[] otp37, int pcl, int lvl, int epochOffset, StringBuffer sb) {
        return (new CodeGenerator()).generate(result, pcl, lvl, currentCounter(epochOffset), otp37,
                512, sb);
    }
}
