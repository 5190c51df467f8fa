/*
 * Screen that lists device risk information. showDeviceInfo takes a label-to-value map and shows
 * it through DeviceInfoAdapter in a vertical list, and the presenter's refresh runs in onCreate
 * and again in onResume.
 */
package com.oblato.authpoint.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblato.authpoint.R
import com.oblato.authpoint.ViewId
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.adapter.DeviceInfoAdapter
import com.oblato.authpoint.presenter.DeviceInfoPresenterImpl
import com.oblato.authpoint.presenter.Refreshable

class DeviceInfoActivity : BaseActivity(), ViewContract.DeviceInfoView {
    /**
     * Created during construction with this activity as its view, before onCreate runs.
     */
    private val presenter: Refreshable = DeviceInfoPresenterImpl(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_information)
        presenter.refresh()
        setupTitle()
    }

    override fun showDeviceInfo(deviceInfoHashMap: HashMap<String, String>) {
        // Every call builds a new adapter, replacing the previous one, so the whole list is
        // redrawn from the new map.
        findViewById<RecyclerView>(ViewId.rvInformationList).adapter = DeviceInfoAdapter(deviceInfoHashMap, this)
        val l = LinearLayoutManager(this)
        // An orientation of 1 equals LinearLayoutManager.VERTICAL, placing rows one under another.
        l.orientation = 1
        findViewById<RecyclerView>(ViewId.rvInformationList).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewId.rvInformationList).layoutManager = l
        l.orientation = 1
    }

    /**
     * Runs on every return to the foreground, including right after onCreate on first start.
     */
    override fun onResume() {
        super.onResume()
        presenter.refresh()
    }

    fun setupTitle() {
        setupToolbar(getString(R.string.title_device_risk_info), true, false)
    }
}
