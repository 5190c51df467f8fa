package com.oblato.authpoint.view.activity

import com.oblato.authpoint.R
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.model.Record
import com.oblato.authpoint.presenter.ConfirmationView
import com.oblato.authpoint.presenter.SummaryView
import com.oblato.authpoint.presenter.VerificationPresenter
import com.oblato.authpoint.util.Lockable
import kotlinx.android.synthetic.main.activity_verify_notification.*

class VerifyNotificationActivity : OnlineTransactionActivity(), ViewContract.VerifyListener, Lockable {
    private val verifyPresenterLazy = lazy { VerificationPresenter(this) }

    // Routes the base class's intent handling, refresh and resume calls to VerificationPresenter.
    override fun getTransactionPresenter(): SummaryView = verifyPresenter

    override fun showVerification(label: String, verifyInfo: Record) {
        this.setupToolbar(label, true, true)
        tv_transaction_title.text = getString(R.string.title_online_confirmation)

        // Record fields map as follows: signature to user, footer to time, header to message, body
        // to sent-by.
        tv_transaction_user.text = verifyPresenter.getUserSpan(verifyInfo.signature)
        tv_confirmation_time.text = verifyPresenter.getTimeSpan(verifyInfo.footer)
        tv_confirmation_message.text = verifyPresenter.getMessageSpan(verifyInfo.header)
        tv_confirmation_sent_by.text = verifyPresenter.getSentBySpan(verifyInfo.body)
        unlock()
    }

    override fun lock() {
        btn_verify.setOnClickListener(null)
        btn_deny.setOnClickListener(null)
    }

    // Uses btn_verify in place of btn_approve. lock must detach the same two buttons.
    override fun unlock() {
        btn_verify.setOnClickListener { verifyPresenter.approve(true) }
        btn_deny.setOnClickListener { verifyPresenter.approve(false) }
    }

    private val verifyPresenter: ConfirmationView get() = verifyPresenterLazy.value

    override fun getLayoutId(): Int = R.layout.activity_verify_notification

    override val newPushMessageId: Int
        get() = R.string.new_push_device_notification_received

    // Sent as the answer when verification is cancelled, in place of the parent's 301.
    override val pushAnswerIdValue: Int
        get() = 304
}
