/*
 * Base screen for one transaction request. onCreate sets the subclass layout from getLayoutId,
 * passes the launching intent to the presenter from getTransactionPresenter and calls
 * NotificationHelper.cancelAllNotifications. onNewIntent forwards later intents to the same
 * presenter. A back press runs cancelTransaction before the default back handling, and onDestroy
 * dismisses any snackbar and removes the activity from the WASApplication instance.
 */
package com.oblato.authpoint.view.activity

import android.content.Intent
import android.os.Bundle
import com.oblato.authpoint.R
import com.oblato.authpoint.WASApplication
import com.oblato.authpoint.contract.SnackbarHelper
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.model.Contact
import com.oblato.authpoint.presenter.SummaryView
import com.oblato.authpoint.util.AppUtils
import com.oblato.authpoint.util.Lockable
import com.oblato.authpoint.util.NotificationHelper
import android.widget.TextView

abstract class TransactionActivity: LockActivity(), ViewContract.TransactionView, Lockable {

    private val sendingDialog = lazy {
        val message = AppUtils.getString(R.string.sending_response)
        SnackbarHelper.createResponseDialog(activity, message)
    }

    abstract fun getLayoutId(): Int

    /**
     * This is first called from onCreate, so subclasses must have the presenter available by then.
     * Lazy fields set at construction meet this.
     */
    abstract fun getTransactionPresenter(): SummaryView

    override fun showContact(label: String, transactionInfo: Contact) {
        this.setupToolbar(label, true, true)
        val presenter = this.getTransactionPresenter()

        findViewById<TextView>(R.id.tv_transaction_user).text = transactionInfo.name
        findViewById<TextView>(R.id.tv_transaction_time).text = presenter.getTimeSpan(transactionInfo.address)
        findViewById<TextView>(R.id.tv_transaction_origin).text = presenter.getOriginSpan(transactionInfo.phone)
        findViewById<TextView>(R.id.tv_transaction_title).text = getString(R.string.title_online_authentication)
        unlock()
    }

    override fun cancelTransaction() = getTransactionPresenter().lockAuthentication()

    fun dispatchIntent(intent: Intent) = getTransactionPresenter().handleIntent(intent)

    override fun onBackPressed() {
        cancelTransaction()
        super.onBackPressed()
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(getLayoutId())
        dispatchIntent(intent)
        NotificationHelper.cancelAllNotifications(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        SnackbarHelper.dismiss()
        (application as WASApplication).removeActivity(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getTransactionPresenter().handleIntent(intent)
    }

    /**
     * On every resume the presenter is refreshed, released and then refreshed for the resume, in
     * that order.
     */
    override fun onResume() {
        super.onResume()
        with(getTransactionPresenter()) {
            onRefresh()
            release()
            refreshOnResume()
        }
    }
}
