/*
 * Offline authentication screen that shows a contact's details, a one-time code and a progress
 * bar, and hands control back to its caller through the activity result. showCode and
 * updateProgress post their view changes to the UI thread, so they may be called from any thread.
 * Menu, lock and lifecycle events are forwarded to a lazily built presenter. Any pause stops the
 * presenter, clears credentials, locks and finishes the screen.
 */
package com.oblato.authpoint.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.oblato.authpoint.R
import com.oblato.authpoint.ViewId
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.model.Contact
import com.oblato.authpoint.presenter.OfflineTransactionPresenter
import com.oblato.authpoint.presenter.OfflineTransactionView
import com.oblato.authpoint.presenter.SummaryView
import com.oblato.authpoint.util.AppUtils
import com.oblato.authpoint.util.Constants
import com.oblato.authpoint.util.Lockable
import com.oblato.authpoint.view.component.BaseRoundCornerProgressBar

class OfflineTransactionActivity: TransactionActivity(), ViewContract.OfflineTransactionScreen, Lockable {
    private val presenter: OfflineTransactionView by lazy { OfflineTransactionPresenter(this) }

    override fun getTransactionPresenter(): SummaryView {
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_offline_transaction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lambda returns copyToClipboard's result as the long-press-handled flag, and the
        // copied text is the code as formatted for display.
        findViewById<AppCompatTextView>(ViewId.tv_token_otp).setOnLongClickListener {
            AppUtils.copyToClipboard(findViewById<AppCompatTextView>(ViewId.tv_token_otp).text.toString(), true, this@OfflineTransactionActivity)
        }
    }

    override fun openCamera() {
        // Both outcomes use RESULT_OK. The caller tells them apart by
        // TRANSACTION_RESULT_ACTION_KEY, which is 400 here and 401 in showFatalError.
        val intent = Intent().putExtra(Constants.TRANSACTION_RESULT_ACTION_KEY, 400)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setProgress(f: Float) {
        updateProgress(f)
    }

    /**
     * Resets the screen for a new contact: the address goes through getTimeSpan and the phone
     * through getOriginSpan, then progress drops to 0 and the code is blanked.
     */
    override fun showContact(label: String, transactionInfo: Contact) {
        setupToolbar(label, true, true)
        findViewById<TextView>(ViewId.tv_transaction_title).text = getString(R.string.title_offline_authentication)
        findViewById<TextView>(ViewId.tv_transaction_user).text = transactionInfo.name
        findViewById<TextView>(ViewId.tv_transaction_time).text = presenter.getTimeSpan(transactionInfo.address)
        findViewById<TextView>(ViewId.tv_transaction_origin).text = presenter.getOriginSpan(transactionInfo.phone)
        updateProgress(0f)
        showCode("")
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
     */
    fun updateProgress(progress: Float) {
        runOnUiThread {
            findViewById<BaseRoundCornerProgressBar>(ViewId.pg_token_progress).progress = progress
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_transaction, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base result is dropped; only the presenter's return value tells Android whether the
        // item was handled.
        super.onOptionsItemSelected(item)
        return presenter.onMenuItemSelected(item.itemId)
    }

    override fun showCode(otp: String) {
        runOnUiThread {
            findViewById<TextView>(ViewId.tv_token_otp).text = AppUtils.formatCode(otp)
        }
    }

    /**
     * The presenter is stopped, cleared and locked, in that order, before finish.
     */
    override fun onPause() {
        super.onPause()

        presenter.stop()
        presenter.clearCredentials()
        presenter.lockAuthentication()

        finish()
    }

    override fun onStop() {
        super.onStop()
        // lockAuthentication also runs here, after the same call in onPause.
        presenter.lockAuthentication()
    }

    /**
     * Stopping the presenter and writing the masked pin replaces the visible code.
     */
    override fun lock() {
        presenter.stop()
        findViewById<TextView>(ViewId.tv_token_otp).text = presenter.getMaskedPin()
    }

    /**
     * Unlocking only calls the presenter's pause; the masked text stays until showCode writes a
     * new code.
     */
    override fun unlock() {
        presenter.pause()
    }

    /**
     * The error message travels under EXTRA_ERROR_MESSAGE_KEY so the caller can show it after this
     * screen finishes.
     */
    fun showFatalError(errorMessage: String) {
        val intent = Intent()
            .putExtra(Constants.TRANSACTION_RESULT_ACTION_KEY, 401)
            .putExtra(Constants.EXTRA_ERROR_MESSAGE_KEY, errorMessage)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
