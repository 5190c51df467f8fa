/*
 * Computes a numeric one-time code by taking an HMAC over a message built from a configured text
 * header, the supplied otp data and a big-endian time step. The mode value picks SHA-1, SHA-256 or
 * SHA-512 as the HMAC's digest. The result is cut down HOTP-style to pcl decimal digits, which are
 * appended to the caller's StringBuffer. generate is the only public entry and forwards straight
 * to generateCode, and the class keeps no state between calls.
 */
package app.otp;

import app.config.ParamKeys;
import app.config.ResourceIds;
import app.sdk.core.engine.resource.ResourceStrings;
import org.bouncycastle.crypto.Mac;

public class CodeGenerator {

    /**
     * Returns "0" on success, with the code itself written to sb. Any failure, including a mode
     * other than 1, 256 or 512, is wrapped in an Exception and rethrown without a throws clause.
     */
    private String generateCode(byte[] key, int pcl, int lvl, long msec,
                                byte[] otp37, int mode, StringBuffer sb) {
        try {
            try {
                org.bouncycastle.crypto.params.KeyParameter sha1key = new org.bouncycastle.crypto.params.KeyParameter(key);
                Mac hmac;
                // mode selects the digest behind the HMAC
                switch (mode) {
                    case 1:
                        hmac = new org.bouncycastle.crypto.macs.HMac(new org.bouncycastle.crypto.digests.SHA1Digest());
                        break;
                    case 256:
                        hmac = new org.bouncycastle.crypto.macs.HMac(new org.bouncycastle.crypto.digests.SHA256Digest());
                        break;
                    case 512:
                        hmac = new org.bouncycastle.crypto.macs.HMac(new org.bouncycastle.crypto.digests.SHA512Digest());
                        break;
                    default:
                        throw new Exception();
                }
                hmac.init(sha1key);
                // The header is PREFIX, mode, a dash and pcl, then the otp37 length between the
                // two separators, then lvl, then SUFFIX. For example, mode 512 with pcl 6 starts
                // it with PREFIX followed by "512-6".
                String mod = buildPrefix(mode, pcl);
                String mod2 = buildSuffix(otp37.length);
                String lol = mod + mod2 + lvl + buildTail();

                byte[] lolz = lol.getBytes(ResourceStrings.getString(ResourceIds.HMAC_CHARSET));

                // message: header text, one zero byte, 128 bytes of otp data, 8-byte time step
                byte[] msg = new byte[lolz.length + 1 + 128 + 8];
                int i = 0, j = 0;
                while (i < lolz.length) {
                    msg[j] = lolz[i];
                    i++;
                    j++;
                }
                // Skipping one index leaves the zero byte after the header. msg is freshly
                // allocated, so every unwritten byte is zero, and otp37 shorter than 128 bytes is
                // padded with zeros.
                j = lolz.length + 1;
                i = 0;
                while (i < otp37.length) {
                    msg[j] = otp37[i];
                    i++;
                    j++;
                }
                j = lolz.length + 1 + 128;
                // lvl divides msec into a step count, so a lvl of zero throws ArithmeticException,
                // which ends up rethrown.
                byte[] btime = toBytes8(msec / lvl);
                i = 0;
                while (i < btime.length) {
                    msg[j] = btime[i];
                    i++;
                    j++;
                }
                hmac.update(msg, 0, msg.length);
                byte[] hashbytes = new byte[hmac.getMacSize()];

                hmac.doFinal(hashbytes, 0);

                // dynamic truncation to pcl decimal digits
                int ofs = (hashbytes[(hashbytes.length - 1)] & 15);
                // ofs is 0..15, taken from the low nibble of the last byte, so bytes ofs..ofs+3
                // lie within even a 20-byte SHA-1 result. Masking the top bit with 0x7F keeps the
                // value non-negative.
                int truncatedHash = ((hashbytes[ofs] & 0x7F) << 24) |
                        ((hashbytes[(ofs + 1)] & 0xFF) << 16) |
                        ((hashbytes[(ofs + 2)] & 0xFF) << 8) |
                        (hashbytes[(ofs + 3)] & 0xFF);
                char[] buf = new char[pcl];
                int val = truncatedHash;
                i = 0;
                // Digits are taken from the low end and written right to left, so 1234567 with pcl
                // 6 gives "234567", and a short value is left-padded with zeros.
                while (i < pcl) {
                    buf[(pcl - i - 1)] = ((char) (48 + val % 10));
                    val /= 10;
                    i++;
                }
                sb.append(buf);
                return "0";
            } catch (Exception e) {
                throw new Exception(e);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static String buildPrefix(int mode, int digits) {
        return ResourceStrings.getString(ResourceIds.PREFIX) + mode + "-" + digits;
    }

    private static String buildSuffix(int otpLen) {
        String result;
        result = ResourceStrings.getString(ParamKeys.SEPARATOR_LEFT)
                + otpLen + ResourceStrings.getString(ParamKeys.SEPARATOR_RIGHT);
        return result;
    }

    private static String buildTail() {
        String result;
        result = ResourceStrings.getString(ParamKeys.SUFFIX);
        return result;
    }

    public String generate(byte[] key, int pcl, int lvl, long msec,
                           byte[] otp37, int mode, StringBuffer sb) {
        return generateCode(key, pcl, lvl, msec, otp37, mode, sb);
    }

    /**
     * Big-endian order, with the most significant byte first.
     */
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
