/*
 * Shows each entry of a label-to-value string map as one row in a RecyclerView. onCreateViewHolder
 * inflates a row, and onBindViewHolder takes the key and the value at the same position from the
 * map's key and value collections. It relies on those two collections iterating in the same order.
 * bind then fills both text views and shows or hides the badge.
 */
package com.oblato.authpoint.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblato.authpoint.R
import com.oblato.authpoint.component.Badge
import com.oblato.authpoint.util.AppUtils
import com.oblato.authpoint.view.component.TextView

class DeviceInfoAdapter(private val infoItems: HashMap<String, String>, private val context: Context) : RecyclerView.Adapter<DeviceInfoAdapter.DeviceInfoViewHolder>() {

    class DeviceInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label : TextView = itemView.findViewById(R.id.tv_dev_info_label)
        private val value : TextView = itemView.findViewById(R.id.tv_dev_info_value)
        private val badge : Badge = itemView.findViewById(R.id.device_info_badge)

        /**
         * The label is set before the badge check because isRisky reads the label and value back
         * from the views. The badge ends up VISIBLE only for a risky pair and GONE otherwise, so a
         * recycled holder never keeps an earlier row's badge.
         */
        fun bind(label: String, text: String) {
            this.label.text = label
            value.text = text

            if (isRisky()) {
                badge.visibility = View.VISIBLE
            }

            badge.visibility = if (isRisky()) View.VISIBLE else View.GONE
        }

        // A badge marks values that weaken the device's security
        private fun isRisky() : Boolean{
            // The first branch whose localized label matches decides the result. Rooted and
            // emulator are risky when the value equals the yes string. Push permission, camera
            // permission and passcode are risky when it equals the no string. Model, OS version,
            // manufacturer, app version and unknown labels never are; for example, rooted with yes
            // shows the badge.
            return when {
                label.text == AppUtils.getString(R.string.device_risk_model)-> false
                label.text == AppUtils.getString(R.string.device_risk_model) -> false
                label.text == AppUtils.getString(R.string.device_risk_os_version)-> false
                label.text == AppUtils.getString(R.string.device_risk_manufacturer)-> false
                label.text == AppUtils.getString(R.string.device_risk_rooted) -> value.text == AppUtils.getString(R.string.txt_yes)
                label.text == AppUtils.getString(R.string.device_risk_push_permission)-> value.text == AppUtils.getString(R.string.txt_no)
                label.text == AppUtils.getString(R.string.device_risk_camera_permission) -> value.text == AppUtils.getString(R.string.txt_no)
                label.text == AppUtils.getString(R.string.device_risk_passcode) -> value.text == AppUtils.getString(R.string.txt_no)
                label.text == AppUtils.getString(R.string.device_risk_emulator) -> value.text == AppUtils.getString(R.string.txt_yes)
                label.text == AppUtils.getString(R.string.app_version) -> false
                else -> {false}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceInfoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.device_information, parent, false)
        return DeviceInfoViewHolder(view)
    }

    override fun getItemCount(): Int {
        // An empty map gives zero rows.
        return infoItems.size
    }

    override fun onBindViewHolder(holder: DeviceInfoViewHolder, position: Int) {
        // Both collections are copied to lists on each bind, and one index into each gives a
        // matching pair while the map stays unchanged.
        holder.bind(ArrayList(infoItems.keys)[position], ArrayList(infoItems.values)[position])
    }
}
