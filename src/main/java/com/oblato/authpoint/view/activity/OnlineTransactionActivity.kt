/*
 * Shows an incoming push approval request and returns the user's answer to the launching activity
 * as an int extra under Constants.PUSH_ANSWER_KEY with RESULT_OK. A lazily created
 * PushApprovalPresenter drives the screen. showContact fills the fields and calls unlock, which
 * wires approve and deny to approve(true) and approve(false), and lock removes those handlers
 * again. onResume starts the presenter listening and onPause cancels it. Subclasses change the
 * snackbar text and the cancel answer through the two open properties.
 */
package com.oblato.authpoint.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.oblato.authpoint.R
import com.oblato.authpoint.contract.SnackbarHelper
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.adapter.TokenEventListener
import com.oblato.authpoint.model.AccountConfig
import com.oblato.authpoint.model.Contact
import com.oblato.authpoint.presenter.PushApprovalPresenter
import com.oblato.authpoint.presenter.PushApprovalView
import com.oblato.authpoint.presenter.SummaryView
import com.oblato.authpoint.util.AppUtils
import com.oblato.authpoint.util.Constants
import com.oblato.authpoint.util.Lockable
import com.oblato.authpoint.view.fragment.ConfirmTransactionDiscardingFragment
import android.widget.Button
import android.widget.TextView

open class OnlineTransactionActivity : TransactionActivity(), ViewContract.TransactionListener, Lockable {
    /**
     * The presenter is built on first access, once the activity instance is fully constructed.
     * onlinePresenter exposes it as a PushApprovalView.
     */
    private val presenterLazy = lazy { PushApprovalPresenter(this) }
    private val sendingDialogLazy = lazy {
        val message = AppUtils.getString(R.string.sending_response)
        SnackbarHelper.createResponseDialog(activity, message)
    }

    override fun getTransactionPresenter(): SummaryView = onlinePresenter

    override fun hideProgress() = sendingDialog.hide()

    /**
     * Posting to the UI thread lets this be called from any thread. Any current snackbar is
     * dismissed first, so only the new-push message shows, with its text taken from
     * newPushMessageId.
     */
    fun showActionMessage(onClickListener: View.OnClickListener) =
            runOnUiThread {
                SnackbarHelper.dismiss()
                showActionSnackbar(context.getString(newPushMessageId), onClickListener)
            }

    override fun showProgress() { sendingDialog.show() }

    /**
     * Credentials are cleared before authentication is locked. The activity then finishes with
     * pushAnswerIdValue as the answer: 301 here, 304 in VerifyNotificationActivity.
     */
    override fun cancelTransaction() {
        onlinePresenter.clearCredentials()
        onlinePresenter.lockAuthentication()
        Intent().putExtra(Constants.PUSH_ANSWER_KEY, pushAnswerIdValue).apply { setResult(Activity.RESULT_OK, this); finish() }
    }

    override fun finishWithResult(pushAnswer: Int) {
        Intent().putExtra(Constants.PUSH_ANSWER_KEY, pushAnswer).apply { setResult(Activity.RESULT_OK, this); finish() }
    }

    /**
     * Runs on the UI thread and dismisses any snackbar before showing the discard-confirmation
     * fragment with the given config and listener.
     */
    override fun showPinDialog(accountConfig: AccountConfig?, pinPukEventListener: TokenEventListener) =
            runOnUiThread {
                SnackbarHelper.dismiss()
                showDialogFragment(ConfirmTransactionDiscardingFragment(accountConfig, pinPukEventListener))
            }

    /**
     * The Contact's address feeds the time line and its phone feeds the origin line. unlock comes
     * last, so the buttons act only once the request is shown.
     */
    override fun showContact(label: String, transactionInfo: Contact) {
        this.setupToolbar(label, true, true)

        findViewById<TextView>(R.id.tv_transaction_title).text = getString(R.string.title_online_authentication)
        findViewById<TextView>(R.id.tv_transaction_user).text = transactionInfo.name
        findViewById<TextView>(R.id.tv_transaction_time).text = onlinePresenter.getTimeSpan(transactionInfo.address)
        findViewById<TextView>(R.id.tv_transaction_origin).text = onlinePresenter.getOriginSpan(transactionInfo.phone)
        unlock()
    }

    // The user confirmed discarding the transaction: it ends as a cancel.
    override fun onTransactionDiscarded() = cancelTransaction()

    // The user kept the transaction: the PIN check is asked again.
    override fun resumeTransaction(requestCode: Int, config: AccountConfig?, listener: TokenEventListener) =
            showValidatePin(requestCode, config, listener)

    override fun lock() {
        findViewById<Button>(R.id.btn_approve).setOnClickListener(null)
        findViewById<Button>(R.id.btn_deny).setOnClickListener(null)
    }

    /**
     * onPause and onResume use onlinePresenter directly rather than getTransactionPresenter, so a
     * subclass that swaps the transaction presenter still pauses and resumes this one.
     */
    override fun onPause() {
        super.onPause()
        onlinePresenter.cancel()
    }

    override fun onResume() {
        super.onResume()
        onlinePresenter.startListening()
        onlinePresenter.onResume()
    }

    override fun unlock() {
        findViewById<Button>(R.id.btn_approve).setOnClickListener { onlinePresenter.approve(true) }
        findViewById<Button>(R.id.btn_deny).setOnClickListener { onlinePresenter.approve(false) }
    }

    private val onlinePresenter: PushApprovalView get() = presenterLazy.value

    private val sendingDialog: SnackbarHelper.ResponseDialog get() = sendingDialogLazy.value

    override fun getLayoutId(): Int = R.layout.activity_online_transaction

    open val newPushMessageId: Int
        get() = R.string.new_push_received

    open val pushAnswerIdValue: Int
        get() = 301
}
