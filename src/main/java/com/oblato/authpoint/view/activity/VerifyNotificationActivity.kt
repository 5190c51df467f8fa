/*
 * Variant of the online transaction screen for confirming a device notification. A lazily created
 * VerificationPresenter replaces the transaction presenter, and showSummary fills the confirmation
 * fields from a Record before calling unlock. lock and unlock wire btn_verify in place of
 * btn_approve. The overridden properties give a different new-push message and a cancel answer of
 * 304.
 */
package com.oblato.authpoint.view.activity

import com.oblato.authpoint.R
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.model.Record
import com.oblato.authpoint.presenter.ConfirmationView
import com.oblato.authpoint.presenter.SummaryView
import com.oblato.authpoint.presenter.VerificationPresenter
import com.oblato.authpoint.util.Lockable
import android.widget.Button
import android.widget.TextView

class VerifyNotificationActivity : OnlineTransactionActivity(), ViewContract.VerifyListener, Lockable {
    private val verifyPresenterLazy = lazy { VerificationPresenter(this) }

    override fun getTransactionPresenter(): SummaryView = verifyPresenter

    /**
     * Record fields map as follows: signature to user, footer to time, header to message and body
     * to sent by.
     */
    override fun showSummary(label: String, verifyInfo: Record) {
        this.setupToolbar(label, true, true)
        findViewById<TextView>(R.id.tv_transaction_title).text = getString(R.string.title_online_confirmation)

        findViewById<TextView>(R.id.tv_transaction_user).text = verifyPresenter.getUserSpan(verifyInfo.signature)
        findViewById<TextView>(R.id.tv_confirmation_time).text = verifyPresenter.getTimeSpan(verifyInfo.footer)
        findViewById<TextView>(R.id.tv_confirmation_message).text = verifyPresenter.getMessageSpan(verifyInfo.header)
        findViewById<TextView>(R.id.tv_confirmation_sent_by).text = verifyPresenter.getSentBySpan(verifyInfo.body)
        unlock()
    }

    override fun lock() {
        findViewById<Button>(R.id.btn_verify).setOnClickListener(null)
        findViewById<Button>(R.id.btn_deny).setOnClickListener(null)
    }

    /**
     * Both buttons call approve on the verification presenter, true for verify and false for deny.
     */
    override fun unlock() {
        findViewById<Button>(R.id.btn_verify).setOnClickListener { verifyPresenter.approve(true) }
        findViewById<Button>(R.id.btn_deny).setOnClickListener { verifyPresenter.approve(false) }
    }

    private val verifyPresenter: ConfirmationView get() = verifyPresenterLazy.value

    override fun getLayoutId(): Int = R.layout.activity_verify_notification

    override val newPushMessageId: Int
        get() = R.string.new_push_device_notification_received

    override val pushAnswerIdValue: Int
        get() = 304
}
