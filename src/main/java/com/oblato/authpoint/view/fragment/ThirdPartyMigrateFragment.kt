/*
 * Dialog that shows a token's QR code with its label and lets the user save that content as an
 * image. onViewCreated passes the bitmap and token to the presenter. The view methods below are
 * how the presenter updates the UI. The save button asks for storage permissions before starting
 * the presenter.
 */
package com.oblato.authpoint.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.oblato.authpoint.R
import com.oblato.authpoint.ViewId
import com.oblato.authpoint.contract.ViewContract
import com.oblato.authpoint.model.AccountConfig
import com.oblato.authpoint.presenter.ThirdPartyMigratePresenter
import com.oblato.authpoint.util.PermissionHelper
import com.oblato.authpoint.view.component.TextView

/**
 * Must be built with the two-argument constructor. The no-argument one leaves mBitmap and mToken
 * unset, so onViewCreated dismisses the dialog and presenter would throw.
 */
class ThirdPartyMigrateFragment() : BaseDialogFragment(), ViewContract.ThirdPartyMigrateView {

    private lateinit var mBitmap: Bitmap
    private lateinit var mToken: AccountConfig

    /**
     * Lazy, so it is built on first use, after mToken has been set; onViewCreated and the save
     * button are where it is first touched.
     */
    val presenter: ThirdPartyMigratePresenter by lazy { ThirdPartyMigratePresenter(this, mToken) }

    @SuppressLint("ValidFragment")
    constructor(bitmap: Bitmap, token: AccountConfig) : this() {
        mBitmap = bitmap
        mToken = token
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here keeps the lazy presenter from being built with an unset token.
        if (!::mBitmap.isInitialized || !::mToken.isInitialized) {
            dismiss()
            return
        }

        presenter.setup(mBitmap, mToken)
    }

    /**
     * Shows only the label; the user id line is set to GONE so it takes no space in the layout.
     */
    override fun showQrCode(bitmap: Bitmap, tokenLabel: String) {
        requireView().findViewById<ImageView>(ViewId.iv_third_party_qr_code).setImageBitmap(bitmap)
        requireView().findViewById<TextView>(ViewId.tv_third_party_migrate_token_name).apply {
            text = tokenLabel
        }

        requireView().findViewById<TextView>(ViewId.tv_third_party_migrate_token_user_id).apply {
            visibility = View.GONE
        }
    }

    /**
     * Like showQrCode, but makes the user id line visible again and fills it, since an earlier
     * call may have hidden it.
     */
    override fun showQrCodeWithEmail(bitmap: Bitmap, tokenLabel: String, tokenUserId: String) {
        requireView().findViewById<ImageView>(ViewId.iv_third_party_qr_code).setImageBitmap(bitmap)
        requireView().findViewById<TextView>(ViewId.tv_third_party_migrate_token_name).apply {
            text = tokenLabel
        }

        requireView().findViewById<TextView>(ViewId.tv_third_party_migrate_token_user_id).apply {
            visibility = View.VISIBLE
            text = tokenUserId
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed, and also if the layout lacks
     * that id.
     */
    override fun getCaptureView(): View? = view?.findViewById<LinearLayout>(ViewId.ll_save_content)

    /**
     * Confirms the save with a long toast; resources needs the fragment to be attached.
     */
    override fun onTokenImageSaved() {
        Toast.makeText(context, resources.getString(R.string.third_party_migration_save_success), Toast.LENGTH_LONG).show()
    }

    // region Fragment methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to container here; the fragment machinery adds the returned view itself.
        val v = inflater.inflate(R.layout.fragment_third_party_migration, container, false)
        v.apply {
            findViewById<Button>(ViewId.btn_close).setOnClickListener { dismiss() }
            findViewById<TextView>(ViewId.tv_save_qr_code).setOnClickListener {
                // Asks for read and write external storage together, and starts the presenter only
                // once PermissionHelper reports completion.
                PermissionHelper.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionHelper.PermissionCallback {
                    override fun onComplete() {
                        presenter.start()
                    }
                })
            }
        }
        requestNoTitle()
        return v
    }
    // endregion
}
