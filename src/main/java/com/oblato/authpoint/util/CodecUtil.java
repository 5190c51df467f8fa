package com.oblato.authpoint.util;

import i.b.a.d_2;
import i.b.a.i.c_2;
import i.b.a.i.e_2;

public class CodecUtil {

    /**
     * Only types 1, 256 and 512 are accepted; any other value throws a bare Exception. The whole
     * input is passed in, and the output is sized from f().
     */
    public static byte[] transform(int type, byte[] data) throws Exception {
        d_2 codec;
        if (type == 1) {
            codec = new c_2();
        } else {
            if (type == 256) {
                codec = new i.b.a.i.d_2();
            }
            else if (type == 512) {
                codec = new e_2();
            } else {
                throw new Exception();
            }
        }

        codec.c(data, 0, data.length);
        byte[] out = new byte[codec.f()];
        codec.a(out, 0);
        return out;
    }
}
