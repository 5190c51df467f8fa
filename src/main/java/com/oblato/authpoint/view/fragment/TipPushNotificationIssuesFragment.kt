package com.oblato.authpoint.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oblato.authpoint.R
import com.oblato.authpoint.contract.ViewContract

/**
 * Only inflates the tip layout; there is no presenter and no click handling.
 */
class TipPushNotificationIssuesFragment : BaseFragment(), ViewContract {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tip_push_notification_issues, container, false)
    }
}
