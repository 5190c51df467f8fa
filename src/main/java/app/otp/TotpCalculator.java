/*
 * Computes a TOTP-style code with HMAC-SHA1. The Unix time in seconds plus epochOffset is divided
 * by interval, encoded as 8 big-endian bytes and hashed with the key. The hash is then dynamically
 * truncated to the requested number of decimal digits.
 */
package app.otp;

class TotpCalculator {

    public static String computeTotp(byte[] key, int interval, int digits, int epochOffset) {
        try {
            // A null or empty key is rejected with an exception, which is rethrown without a
            // throws clause.
            if (key == null || key.length == 0)
                throw new Exception("Invalid argument!");

            org.bouncycastle.crypto.params.KeyParameter keyParam = new org.bouncycastle.crypto.params.KeyParameter(key);

            byte[] hash = new byte[20];
            // The cast applies to the seconds sum before the division. For example, 90 seconds
            // with offset 0 and interval 30 gives step 3, bytes 00 00 00 00 00 00 00 03.
            byte[] counterBytes = toBytes8((int) (System.currentTimeMillis() / 1000 + epochOffset) / interval);
            hmacInto(keyParam, counterBytes, 8, hash);

            // hash is 20 bytes, the SHA-1 output size. offset is 0..15, so the four bytes read end
            // at index 18 at most.
            int offset = (hash[19] & 0xF);
            int truncated = ((hash[offset] & 0x7F) << 24) |
                    ((hash[offset + 1] & 0xFF) << 16) |
                    ((hash[offset + 2] & 0xFF) << 8) |
                    (hash[offset + 3] & 0xFF);

            char[] buf = new char[digits];
            int val = truncated;
            for (int i = 0; i < digits; i++) {
                buf[(digits - i - 1)] = (char) (48 + val % 10);
                val /= 10;
            }
            return new String(buf);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static void hmacInto(org.bouncycastle.crypto.params.KeyParameter key, byte[] data, int len, byte[] out) {
        org.bouncycastle.crypto.macs.HMac hmac = new org.bouncycastle.crypto.macs.HMac(new org.bouncycastle.crypto.digests.SHA1Digest());
        hmac.init(key);
        hmac.update(data, 0, len);
        hmac.doFinal(out, 0);
    }

    private static byte[] toBytes8(long value) {
        byte[] data = {(byte) (int) (value >>> 56 & 0xFF),
                (byte) (int) (value >>> 48 & 0xFF),
                (byte) (int) (value >>> 40 & 0xFF),
                (byte) (int) (value >>> 32 & 0xFF),
                (byte) (int) (value >>> 24 & 0xFF),
                (byte) (int) (value >>> 16 & 0xFF),
                (byte) (int) (value >>> 8 & 0xFF),
                (byte) (int) (value & 0xFF)};
        return data;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
