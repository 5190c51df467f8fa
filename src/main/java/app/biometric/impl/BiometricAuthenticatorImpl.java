/*
 * Runs fingerprint or biometric authentication through one of two flows: the androidx
 * BiometricPrompt, or the Samsung Pass fingerprint SDK when the platform reports no enrolled
 * biometric. authenticate checks isBiometricAvailable first and isSamsungFingerprintAvailable
 * second, starts the matching flow, and that flow later reports its result to the caller's
 * AuthCallback. The prompt flow wraps a Cipher from KeystoreCipherProvider in a CryptoObject and
 * delivers its callbacks on the main thread through MainThreadExecutor. The prompt and Samsung
 * fingerprint objects of the latest attempt stay in fields so that cancel can stop whichever one
 * was started. A true return means only that a flow was started, not that the user was verified.
 */
package app.biometric.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import app.biometric.callback.AuthCallback;
import app.biometric.callback.BiometricAuthenticator;
import app.biometric.callback.CipherProvider;
import app.biometric.error.BiometricException;

public class BiometricAuthenticatorImpl implements BiometricAuthenticator {
    /**
     * Authenticator using the biometric prompt, with Samsung Pass as a fallback.
     */
    private Context context;
    /**
     * Built in the constructor; used by authenticateWithPrompt and, from Android Q, by
     * isCryptoAvailable.
     */
    private CipherProvider cipherProvider;
    /**
     * Host for the BiometricPrompt, which attaches its UI to this FragmentActivity.
     */
    private FragmentActivity activity;

    private CancellationSignal cancellationSignal;
    /**
     * Null until the first prompt attempt and replaced on each one; cancel uses whichever prompt
     * was created last.
     */
    private BiometricPrompt biometricPrompt;
    /**
     * Set only once a Samsung identify dialog is started, so cancel can call cancelIdentify on it.
     */
    private SpassFingerprint spassFingerprint;

    @SuppressLint("NewApi")
    public BiometricAuthenticatorImpl(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
        cancellationSignal = new CancellationSignal();
        // KeystoreCipherProvider reads string resources in its constructor, so the context must be
        // able to resolve them at construction time.
        cipherProvider = new KeystoreCipherProvider(this.context);
    }

    /**
     * The fourth argument of authenticate arrives here as cancelTitle and becomes the negative
     * button text. Returns true once the prompt is shown, and false when neither USE_BIOMETRIC nor
     * USE_FINGERPRINT is granted or when authenticate throws; in both false cases the callback is
     * never called.
     */
    private boolean authenticateWithPrompt(AuthCallback callback, String title, String subTitle, String cancelTitle) throws BiometricException {

        // A new prompt and a new PromptCallback are built on every call, so events from this
        // attempt go only to the callback passed in now.
        biometricPrompt = new BiometricPrompt(activity,
                createExecutor(), new PromptCallback(callback));
        BiometricPrompt.PromptInfo.Builder mBuilder = new BiometricPrompt.PromptInfo.Builder();
        mBuilder.setTitle(title);
        mBuilder.setSubtitle(subTitle);
        mBuilder.setNegativeButtonText(cancelTitle);
        // With confirmation off, a passive biometric such as face can finish the prompt without an
        // extra confirm tap.
        mBuilder.setConfirmationRequired(false);
        BiometricPrompt.PromptInfo promptInfo = mBuilder.build();
        // The cipher is fetched before the permission check, so a keystore failure throws
        // BiometricException even when permissions are missing.
        BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipherProvider.getCipher());

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            try {
                // The result is not known yet; it arrives later through PromptCallback on the main
                // thread.
                biometricPrompt.authenticate(promptInfo, cryptoObject);
                return true;
            } catch (Exception e) {return false;}
        }
        return false;
    }

    /**
     * Returns true once the identify dialog has started and false when the feature check fails.
     * SsdkUnsupportedException or UnsupportedOperationException from the SDK becomes a
     * BiometricException with code "555".
     */
    private boolean authenticateWithSamsungPass(AuthCallback callback) throws BiometricException {
        Spass spass = new Spass();
        try {
            spass.initialize(context);
            if (spass.isFeatureEnabled(0)) {
                SpassFingerprint mSpassFingerprint = new SpassFingerprint(context);
                spassFingerprint = mSpassFingerprint;

                final AuthCallback finalCallback = callback;
                SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {
                    @Override
                    public void onFinished(int i) {
                        try {
                            if (finalCallback != null) {
                                // Maps the SDK status to callback methods: 0 calls onSuccess, 8
                                // calls onRetry, 16 calls onError with code 16 and message "555",
                                // and any other value, for example 4, calls onFailed.
                                switch(i) {
                                    case 0:
                                        finalCallback.onSuccess();
                                        break;
                                    case 8:
                                        finalCallback.onRetry();
                                        break;
                                    case 16:
                                        finalCallback.onError(16, "555");
                                        break;
                                    default:
                                        finalCallback.onFailed();
                                }
                            }
                        } catch (Exception e) {}
                    }
                    @Override
                    public void onReady() {}
                    @Override
                    public void onStarted() {}
                    @Override
                    public void onCompleted() { }
                };
                // The method returns true right after this call; the outcome arrives later in
                // onFinished.
                mSpassFingerprint.startIdentifyWithDialog(context, mIdentifyListener, false);
                return true;
            }
        } catch (SsdkUnsupportedException | UnsupportedOperationException e) {
            throw new BiometricException("555");
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static class PromptCallback extends BiometricPrompt.AuthenticationCallback {

        /**
         * The strong reference below keeps the caller's callback reachable while the prompt is
         * open, so get() does not return null.
         */
        WeakReference<AuthCallback> callbackRef;
        private AuthCallback callback;

        public PromptCallback(AuthCallback callback) {
            if (callback != null) {
                this.callback = callback;
                this.callbackRef = new WeakReference<AuthCallback>(callback);
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (callbackRef != null) {
                try {
                    callbackRef.get().onError(errorCode, errString);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (callbackRef != null) {
                try {
                    callbackRef.get().onFailed();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            // Only the fact of success is passed on; the AuthenticationResult and its CryptoObject
            // are not given to the caller.
            if (callbackRef != null) {
                callbackRef.get().onSuccess();
            }
        }
    }

    /**
     * A new executor is made for every prompt, but each one posts to the same main looper.
     */
    private Executor createExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Below Android Q this asks only whether fingerprint hardware is detected. From Q it counts
     * success in getting a keystore cipher as available, which can create the key as a side
     * effect, because getCipher generates it when missing.
     */
    private boolean isCryptoAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).isHardwareDetected();
        } else {
            try {
                cipherProvider.getCipher();
                return true;
            }
            catch (BiometricException biometricException) { return false;  }
        }
    }

    /**
     * Below Q this requires enrolled fingerprints. From Q it requires
     * BiometricManager.canAuthenticate to return BIOMETRIC_SUCCESS, and a null manager counts as
     * unavailable.
     */
    private boolean isBiometricAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
        } else {
            BiometricManager biometricManager = (BiometricManager) context.getSystemService(BiometricManager.class);
            return (biometricManager != null) && (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS);
        }
    }

    /**
     * Checked only on devices SsdkVendorCheck reports as Samsung. The result is whether a finger
     * is registered, and SDK exceptions count as unavailable.
     */
    private boolean isSamsungFingerprintAvailable() {
        if (SsdkVendorCheck.isSamsungDevice()) {
            Spass spass = new Spass();
            try {
                spass.initialize(context);
                if (spass.isFeatureEnabled(0)) {
                    SpassFingerprint mSpassFingerprint = new SpassFingerprint(context);
                    return mSpassFingerprint.hasRegisteredFinger();
                }
            } catch (SsdkUnsupportedException | UnsupportedOperationException e) {}
        }
        return false;
    }

    /**
     * Each execute call queues the runnable on the main looper instead of running it inline, even
     * when called from the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    /**
     * Starts the listening for fingerprint events.
     * @param authenticationCallback callback triggered when authentication event occurs.
     * @throws BiometricException exception thrown if system is at an invalid state for starting
     * the authentication.
     */
    @Override
    public boolean authenticate(AuthCallback authenticationCallback, String title, String subTitle, String cancelTitle) throws BiometricException {
        // The order sets the preference: the Samsung flow runs only when the platform check fails,
        // even if Samsung Pass is also set up.
        if (isBiometricAvailable()) {
            return authenticateWithPrompt(authenticationCallback, title, subTitle, cancelTitle);
        } else if (isSamsungFingerprintAvailable()) {
            return  authenticateWithSamsungPass(authenticationCallback);
        }
        return false;
    }

    /**
     * Indicates whether fingerprint supported by the hardware and user has enrolled at least one
     * fingerprint.
     *
     * @return {@code true} if the user has enrolled fingerprints, {@code false} if fingerprint not supported
     * or user has no enrolled fingerprints.
     */
    @Override
    public boolean isAvailable() {
        // Uses the same two checks as authenticate, so true means authenticate will try to start a
        // flow.
        return (isBiometricAvailable() || isSamsungFingerprintAvailable());
    }

    /**
     * Stops the listening for fingerprints.
     */
    @Override
    @SuppressLint("NewApi")
    public void cancel() {
        // Can be called before any attempt; the null checks skip flows that were never started.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
        }
        if (spassFingerprint != null) {
            try {
                // An IllegalStateException from cancelIdentify is ignored, so cancel always
                // returns normally for this path.
                spassFingerprint.cancelIdentify();
            } catch (IllegalStateException e) {}
        }
    }

    /**
     * Indicates whether the hardware supports fingerprint.
     *
     * @return {@code true} if the hardware supports fingerprint, {@code false} otherwise
     */
    @Override
    public boolean isHardwareAvailable() {
        // From Q this differs from isAvailable: it tests cipher retrieval instead of enrollment,
        // so it can be true while no biometric is enrolled.
        return isCryptoAvailable() || isSamsungFingerprintAvailable();
    }
}
