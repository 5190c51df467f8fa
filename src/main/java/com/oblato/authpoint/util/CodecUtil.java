package com.oblato.authpoint.util;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

public class CodecUtil {

    /**
     * Only types 1, 256 and 512 are accepted; any other value throws a bare Exception. The whole
     * input is passed in, and the output is sized from getDigestSize().
     */
    public static byte[] transform(int type, byte[] data) throws Exception {
        Digest codec;
        if (type == 1) {
            codec = new SHA1Digest();
        } else {
            if (type == 256) {
                codec = new SHA256Digest();
            }
            else if (type == 512) {
                codec = new SHA512Digest();
            } else {
                throw new Exception();
            }
        }

        codec.update(data, 0, data.length);
        byte[] out = new byte[codec.getDigestSize()];
        codec.doFinal(out, 0);
        return out;
    }
}
