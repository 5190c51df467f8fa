// Stand-in for firebase-iid's FirebaseInstanceId: push tokens are issued by Google's servers,
// which can't be reached here, so this issues one random token per app process, and a new one
// once deleteInstanceId has dropped it (as FCM rotates a token).
package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;

import android.util.Base64;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
