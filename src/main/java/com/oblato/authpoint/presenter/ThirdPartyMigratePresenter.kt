/*
 * Drives a screen that shows an account's QR code and then saves a picture of that screen through
 * a device store. setup shows the bitmap with the server URL and adds the domain only when it is
 * non-empty. start renders the view's capture target and saves it with the account config given at
 * construction, not the one passed to setup. Any exception from either step is logged and turned
 * into a message the view shows, under the MIGRATE category.
 */
package com.oblato.authpoint.presenter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.model.AccountConfig
import com.oblato.authpoint.model.ErrorCategory
import com.oblato.authpoint.model.error.ErrorCodeException
import com.oblato.authpoint.service.AccountTokenStore
import com.oblato.authpoint.service.DeviceStore
import com.oblato.authpoint.service.ErrorReporter

class ThirdPartyMigratePresenter(private val view: ViewContract.ThirdPartyMigrateView, private val token: AccountConfig) {

    /**
     * Built on first use, so the view's Realm is fetched only when start first saves an image.
     */
    private val service: DeviceStore by lazy { AccountTokenStore(getView().getRealm()) }

    fun getView() : ViewContract.ThirdPartyMigrateView {
        return view
    }

    fun setup(bitmap: Bitmap, token: AccountConfig) {
        try {
            if (token.domain.isEmpty())
                view.showQrCode(bitmap, token.serverUrl)
            else
                view.showQrCodeWithEmail(bitmap, token.serverUrl, token.domain)
        } catch (e: Exception) {
            val errStr = buildErrorMessage(e, ErrorCategory.MIGRATE)
            view.showMessage(errStr)
        }
    }

    // Renders the captured view onto a white background
    private fun captureView(): BitmapDrawable {
        // A null capture view raises an ErrorCodeException, which start catches and reports like
        // any other failure.
        val capturedView = view.getCaptureView() ?: throw ErrorCodeException("903")
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        val b: Bitmap = Bitmap.createBitmap(capturedView.width, capturedView.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        c.drawColor(Color.WHITE)
        capturedView.draw(c)
        return BitmapDrawable(view.getContext().resources, b);
    }

    fun start() {
        try {
            service.saveDeviceImage(view.getContext(), captureView().bitmap, token)
            view.onTokenImageSaved()
        } catch (e: Exception) {
            val errStr = buildErrorMessage(e, ErrorCategory.MIGRATE)
            view.showMessage(errStr)
        }
    }

    /**
     * Logs before describing, so every message shown to the user has also been reported.
     */
    private fun buildErrorMessage(e: Exception, category: ErrorCategory?): String {
        ErrorReporter.logException(e)
        return ErrorReporter.describeError(view.getContext(), category, e)
    }
}
