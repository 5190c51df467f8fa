/*
 * Appends and checks an eight-character upper-case hex CRC-32 trailer on strings. withChecksum
 * adds the trailer to non-empty input. verifyAndStrip splits the last eight bytes off, recomputes
 * the CRC over the rest and returns the rest only when they match. Both throw "Invalid data."
 * unchecked through sneakyThrow on bad input.
 */
package app.identity.storage;

import java.util.Locale;

public class ChecksumUtil {

    // CRC-32 with the reflected polynomial 0xEDB88320.
    private static int crc32(byte bytes[], int count) {
        int crc = 0xffffffff;
        for( int i = 0;i < count;++i) {
            // Masks to 0..255 so negative Java bytes do not sign-extend into the XOR.
            int b = unsignedByteToInt(bytes[i]);
            crc = crc ^ b;
            for(int j = 0;j < 8;++j)
            {
                int mask = (crc & 1) > 0 ? 0xedb88320 : 0x00000000;
                crc = (crc >>> 1) ^ mask;
            }
        }
        return ~crc;
    }

    public static String checksumHex(String str) {
        String result = "";
        // Uses the platform default charset, so the CRC covers those encoded bytes.
        byte[] raw = str.getBytes();
        int crc32 = crc32(raw, raw.length);
        result = Integer.toHexString(crc32).toUpperCase(Locale.ENGLISH);
        // toHexString drops leading zeros: a CRC of 0x00AB12CD gives "AB12CD", which is padded
        // here to "00AB12CD".
        while (result.length() < 8){
            result = "0" + result;
        }
        return result;
    }

    public static String withChecksum(String str) {
        try {
            if( str != null && str.length() > 0){
                str += checksumHex(str);
            }
            else{
                throw new Exception("Invalid data.");
            }
            return str;
        }
        catch(Exception e){
            throw sneakyThrow(e);
        }
    }

    public static String verifyAndStrip(String str) {
        try {
            byte[] ba = null;
            // Eight bytes or fewer leave no data in front of the trailer, so they are rejected.
            // The split works on encoded bytes, not on characters.
            if( str == null || (ba = str.getBytes()).length <= 8){
                throw new Exception("Invalid data.");
            }

            byte[] data = new byte[ba.length - 8];
            for(int i = 0; i < data.length; i++){
                data[i] = ba[i];
            }
            String dataStr = new String(data);

            byte[] checksum = new byte[8];
            for(int i = 0; i < 8; i++){
                checksum[i] = ba[data.length + i];
            }
            String checksumStr = new String(checksum);

            String calculatedSum = checksumHex(dataStr);
            // Compared case-insensitively, so a lower-case trailer also passes.
            if(checksumStr.equalsIgnoreCase(calculatedSum)){
                return dataStr;
            }
            throw new Exception("Invalid data.");
        }
        catch(Exception e){
            throw sneakyThrow(e);
        }
    }

    private static int unsignedByteToInt(int b) {
        return (int) b & 0xFF;
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
