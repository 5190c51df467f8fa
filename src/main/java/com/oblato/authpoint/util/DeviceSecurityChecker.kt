package com.oblato.authpoint.util

import android.app.KeyguardManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.biometric.impl.BiometricAuthenticatorImpl
import com.oblato.authpoint.WASApplication
import com.oblato.authpoint.service.ErrorReporter

class DeviceSecurityChecker {

    private fun isKeyguardSecure(context: Context): Boolean {
        return (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
    }

    fun getBiometricStatus(context: Context): Int {
        return try {
            // Any failure is logged and yields 0, including the casts when context is not a
            // WASApplication or the current activity is not a FragmentActivity. Otherwise the
            // result is 2 when isAvailable() is true, else 1.
            val biometric = BiometricAuthenticatorImpl(context, (context as WASApplication).getCurrentActivity() as FragmentActivity)
            if (biometric.isAvailable()) 2 else 1
        } catch (exception: Exception) {
            ErrorReporter.logThrowable(exception)
            0
        }
    }

    fun getPasscodeStatus(context: Context): Int {
        // 1 when the device is secured with a PIN, pattern or password, else 0.
        return if (isKeyguardSecure(context)) 1 else 0
    }
}
