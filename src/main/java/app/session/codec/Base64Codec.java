package app.session.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes bytes to padded Base64 text and back, writing to any OutputStream. The static helpers
 * build a fresh instance on each call.
 */
public class Base64Codec {
    /**
     * Sixty-four entries, one per 6-bit value; the index of an entry is the value it encodes.
     */
    protected final byte[] ALPHABET = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
            83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112
            , 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    protected byte PAD;
    /**
     * Indexed by character code, so every input byte must lie in 0..127. Characters outside the
     * alphabet map to zero.
     */
    protected final byte[] DECODE_TABLE;

    public Base64Codec() {
        this.PAD = (byte) 61;
        this.DECODE_TABLE = new byte[128];
        this.initDecodeTable();
    }

    /**
     * Decodes the final four characters and returns the bytes written: 1 if the third is padding,
     * 2 if only the fourth is, otherwise 3.
     */
    private int decodeBlock(OutputStream output, char ch1, char ch2, char ch3, char ch4) throws IOException {
        if (ch3 == this.PAD) {
            output.write(this.DECODE_TABLE[ch1] << 2 | this.DECODE_TABLE[ch2] >> 4);
            return 1;
        } else if (ch4 == this.PAD) {
            output.write(this.DECODE_TABLE[ch1] << 2 | this.DECODE_TABLE[ch2] >> 4);
            output.write(this.DECODE_TABLE[ch2] << 4 | this.DECODE_TABLE[ch3] >> 2);
            return 2;
        } else {
            output.write(this.DECODE_TABLE[ch1] << 2 | this.DECODE_TABLE[ch2] >> 4);
            output.write(this.DECODE_TABLE[ch2] << 4 | this.DECODE_TABLE[ch3] >> 2);
            output.write(this.DECODE_TABLE[ch3] << 6 | this.DECODE_TABLE[ch4]);
            return 3;
        }
    }

    /**
     * Whitespace between groups is skipped, but the last four characters after trimming must be
     * adjacent. The trimmed input needs at least four characters or lastBlock falls before offset.
     * Returns the decoded byte count.
     */
    public int decodeTo(byte[] encoded, int offset, int length, OutputStream output) throws IOException {
        int end;
        // trim trailing whitespace
        for (end = offset + length; end > offset && this.isWhitespace((char) encoded[end - 1]); end--) {
        }

        // the last four characters are decoded separately because they may carry padding
        int lastBlock = end - 4;
        int index = this.skipWhitespace(encoded, offset, lastBlock);
        int n = 0;

        while (index < lastBlock) {
            byte b1 = this.DECODE_TABLE[encoded[index]];
            index = this.skipWhitespace(encoded, index + 1, lastBlock);
            byte b2 = this.DECODE_TABLE[encoded[index]];
            index = this.skipWhitespace(encoded, index + 1, lastBlock);
            byte b3 = this.DECODE_TABLE[encoded[index]];
            index = this.skipWhitespace(encoded, index + 1, lastBlock);
            byte b4 = this.DECODE_TABLE[encoded[index]];
            output.write(b1 << 2 | b2 >> 4);
            output.write(b2 << 4 | b3 >> 2);
            output.write(b3 << 6 | b4);
            n += 3;
            index = this.skipWhitespace(encoded, index + 1, lastBlock);
        }

        char endc1 = (char) encoded[lastBlock];
        char endc2 = (char) encoded[end - 3];
        char endc3 = (char) encoded[end - 2];
        char endc4 = (char) encoded[end - 1];
        n += this.decodeBlock(output, endc1, endc2, endc3, endc4);
        return n;
    }

    /**
     * Returns the characters written; every started group of three bytes yields four. For length
     * 5, one full group and a two-byte tail give 8.
     */
    public int encodeTo(byte[] bindata, int start, int length, OutputStream output) throws IOException {
        int mod = length % 3;
        int datalen = length - mod;

        int end;
        int tail;
        for (int i = start; i < start + datalen; i += 3) {
            end = bindata[i] & 255;
            int c2 = bindata[i + 1] & 255;
            int d = bindata[i + 2] & 255;
            int e = end << 16 | c2 << 8 | d;
            output.write(this.ALPHABET[e >>> 18 & 63]);
            output.write(this.ALPHABET[e >>> 12 & 63]);
            output.write(this.ALPHABET[e >>> 6 & 63]);
            output.write(this.ALPHABET[e & 63]);
        }

        switch (mod) {
            case 1:
                // One leftover byte yields two characters and two pad bytes.
                end = bindata[start + datalen] & 255;
                output.write(this.ALPHABET[end >>> 2 & 63]);
                output.write(this.ALPHABET[end << 4 & 63]);
                output.write(this.PAD);
                output.write(this.PAD);
                break;
            case 2:
                end = bindata[start + datalen] & 255;
                int second = bindata[start + datalen + 1] & 255;
                // Shifting left by 2 widens the 16 tail bits to 18, exactly three 6-bit
                // characters, followed by one pad.
                tail = end << 10 | second << 2;
                output.write(this.ALPHABET[tail >>> 12 & 63]);
                output.write(this.ALPHABET[tail >>> 6 & 63]);
                output.write(this.ALPHABET[tail >>> 0 & 63]);
                output.write(this.PAD);
        }

        tail = mod != 0 ? 4 : 0;
        return datalen / 3 * 4 + tail;
    }

    protected void initDecodeTable() {
        int i = 0;

        // Maps each alphabet byte back to its index; field initialisers fill ALPHABET before this
        // runs.
        while (i < this.ALPHABET.length) {
            this.DECODE_TABLE[this.ALPHABET[i]] = (byte) i++;
        }

    }

    private boolean isWhitespace(char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }

    /**
     * The third argument is an end index, not a count. It is returned when only whitespace
     * remains.
     */
    private int skipWhitespace(byte[] data, int offset, int length) {
        int i = offset;

        while (i < length && this.isWhitespace((char) data[i])) {
            ++i;
        }

        return i;
    }

    public static byte[] decode(byte[] encodedData) throws IOException {
        ByteArrayOutputStream classicOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(classicOutput);
        new Base64Codec().decodeTo(encodedData, 0, encodedData.length, dataOutput);
        return classicOutput.toByteArray();
    }

    public static byte[] encode(byte[] rawData) throws IOException {
        ByteArrayOutputStream classicOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(classicOutput);
        new Base64Codec().encodeTo(rawData, 0, rawData.length, dataOutput);
        return classicOutput.toByteArray();
    }
}
