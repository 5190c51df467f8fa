/*
 * Fetches branding configuration from the cloud and applies it to locally stored tokens by
 * downloading logos and saving a scaled PNG and logo URL for each matching device. requestToken
 * handles one blob: it builds a session token, sends the request, decodes the reply in
 * processRemoteConfig, and hands it to RemoteConfigApplier, which runs applyBatch. sync runs one
 * fetch per stored device id, one after another. Each per-device stream records its result in the
 * shared successes and errors lists, and ResultObserver reads those lists when the whole run
 * completes. Failures in requestToken write 0 as that profile's sync time.
 */
package com.oblato.authpoint.service

import android.content.Context

import app.remote.config.BrandingList
import app.remote.config.SessionInfo
import app.device.DeviceType

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

import com.oblato.authpoint.infrastructure.ApiClient
import com.oblato.authpoint.infrastructure.AuthRemoteApi
import com.oblato.authpoint.infrastructure.TokenRepository
import com.oblato.authpoint.model.FlowableSchedulerTransformer
import com.oblato.authpoint.model.error.ErrorCodeException
import com.oblato.authpoint.util.AppUtils

import okhttp3.ResponseBody

import io.realm.Realm

import retrofit2.Response

import java.net.ConnectException

class RemoteConfigRepository(
    private val database: Realm,
    private val context: Context
) : ActivationCallbackApi {

    private val sdk by lazy { AuthPointGateway.getInstance() }
    private val tokenController by lazy { AccountTokenStore(database) }
    private val appInfo by lazy { SettingsStoreImpl(database) }
    private val cloudConnection: AuthRemoteApi by lazy { ApiClient(context) }
    /**
     * Set by ResultObserver.onSubscribe to the subscription of the most recent sync.
     */
    private var disposable: Disposable? = null

    /**
     * Instance state shared by wrapObservable and ResultObserver; sync clears all three before
     * each run.
     */
    private val successes = ArrayList<DeviceConfig>()
    private val errors = ArrayList<Throwable>()
    private var noDevices = false

    /**
     * The record looked up from the blob supplies the token serial and the profile id. Synchronous
     * failures before subscribing reach the catch block. Failures in the stream go to the
     * subscribe error handler, which also writes 0 as the sync time.
     */
    override fun requestToken(blob: String, callback: RemoteConfigCallback) {
        try {
            val info = sdk.getRecordFor(SessionInfo(blob))
            val sn = info.tokenSerial
            val profileId = info.id.toLong()

            // remote config requires an internet connection
            if (!cloudConnection.isOnline()) {
                // Writes 0 as this profile's sync time before failing with ConnectException.
                clearSyncTime(profileId)
                throw ConnectException()
            }

            val listAuth = ArrayList<String>()
            listAuth.add(blob)

            // pickValue gets a one-element list holding only this blob; an empty result means no
            // base URL and fails with code 353.
            val baseUrl = sdk.pickValue(listAuth, profileId.toString())
            if (baseUrl.isEmpty()) throw ErrorCodeException("353")

            // Unlike fetchRemoteConfig, this request names this token's serial and passes
            // timestamp 0 rather than the stored one.
            val sessionToken =
                sdk.requestToken(profileId.toString(), appInfo.keyPair, arrayOf(sn), DeviceType.BRANDING, 0)
            // RemoteConfigApplier returns Unit, so EmptyConsumer ignores the value; success and
            // failure reach the callback from inside applyBatch.
            cloudConnection.sendRemoteConfigRequest(baseUrl, sessionToken)
                .map { processRemoteConfig(profileId, it) }
                .map(RemoteConfigApplier(callback, profileId))
                .compose(FlowableSchedulerTransformer())
                .subscribe(EmptyConsumer(), { e ->
                    clearSyncTime(profileId)
                    callback.onError(e)
                })
        } catch (e: Exception) {
            callback.onError(e)
        }
    }

    /**
     * Downloads all logos by brand name, then walks every stored device against every entry. A
     * device is updated when its deviceId appears in that entry's serialNumbers: for example, an
     * entry with serials [A, B] updates stored device A. An empty entry list calls completed at
     * once, without downloading anything.
     */
    private fun applyBatch(
        brandingList: BrandingList,
        completed: () -> Unit,
        failed: (e: Throwable) -> Unit
    ) {
        if (brandingList.brandingEntries.isEmpty()) {
            completed()
            return
        }

        val logoNames = ArrayList<String>()
        brandingList.brandingEntries.forEach {
            val details = it.branding
            // Entries with no branding or an empty brandName are left out of the download list.
            if (details != null && details.brandName.isNotEmpty()) logoNames.add(details.brandName)
        }

        FileDownloader(context).downloadAll(logoNames, object : FileDownloader.Callback {
            override fun onSuccess(downloadedMap: Map<String, ByteArray>) {
                tokenController.getAllDevices()
                    .forEach { account ->
                        brandingList.brandingEntries
                            .forEach { entry ->
                                entry.serialNumbers.forEach {
                                    if (it == account.deviceId) {
                                        val branding = entry.branding
                                        if (branding != null) {
                                            var url: String? = null
                                            if (branding.brandLogoUrl.isNotEmpty()) {
                                                url = branding.brandLogoUrl
                                            }

                                            val logo = downloadedMap[branding.brandName]
                                            // The update runs when any one of these four values is
                                            // non-null, so the logo may be absent while the URL is
                                            // still saved.
                                            val shouldUpdate = logo != null ||
                                                    account.publicKey != null ||
                                                    url != null ||
                                                    account.organization != null

                                            if (shouldUpdate) {
                                                // The downloaded bytes are decoded to fit 200 by 200
                                                // and re-encoded as PNG before being stored with the
                                                // URL.
                                                val bitmap = AppUtils.decodeScaledBitmap(
                                                    logo,
                                                    200,
                                                    200
                                                )

                                                TokenRepository.getInstance().setTokenImage(
                                                    database,
                                                    account.deviceId,
                                                    AppUtils.toPngBytes(bitmap),
                                                    url
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                    }
                completed()
            }

            // A download failure is logged and passed to failed; no token is updated.
            override fun onError(exception: Throwable) {
                ErrorReporter.logThrowable(exception)
                failed(exception)
            }
        })
    }

    /**
     * Used as a map step in requestToken. Here deviceId is the profile id, and its sync time is
     * set to 0 when the batch fails.
     */
    private inner class RemoteConfigApplier(
        private val callback: RemoteConfigCallback,
        private val deviceId: Long
    ) : Function<BrandingList, Unit> {

        override fun apply(remoteConfig: BrandingList) {
            applyBatch(remoteConfig,
                completed = {
                    callback.onSuccess()
                },
                failed = {
                    clearSyncTime(deviceId)
                    callback.onError(it)
                })
        }
    }

    /**
     * names is passed as listAuth to pickValue for every device. When no ids are stored, the
     * callback succeeds at once and no request is made.
     */
    override fun sync(callback: RemoteConfigCallback) {
        successes.clear()
        errors.clear()
        noDevices = false

        try {
            val list = tokenController.names
            val devices = tokenController.ids

            if (devices.isEmpty()) {
                noDevices = true
                callback.onSuccess()
                return
            }

            // concat subscribes to the per-device streams one at a time, in id order.
            // fetchRemoteConfig runs inside map, so a ConnectException or code 353 thrown there
            // errors the outer stream. That error reaches ResultObserver.onError, not the catch
            // block.
            Observable.concat(
                Observable.fromIterable(devices.toList())
                    .map { fetchRemoteConfig(it, list).wrapObservable() }
            )
                .takeWhile(Predicate<Any> {
                    return@Predicate !noDevices
                })
                .subscribe(ResultObserver(callback))
        } catch (e: Exception) {
            callback.onError(e)
        }
    }

    /**
     * Results are stored in successes rather than emitted. An error is logged, kept in errors and
     * turned into completion, so one device's failure does not stop the later devices in the
     * concat.
     */
    private fun Observable<DeviceConfig>.wrapObservable(): Observable<DeviceConfig> {
        return object : Observable<DeviceConfig>() {
            override fun subscribeActual(observer: Observer<in DeviceConfig>) {
                this@wrapObservable.subscribe({ o ->
                    successes.add(o)
                }, { e ->
                    ErrorReporter.logThrowable(e)
                    errors.add(e)
                    observer.onComplete()
                }, { observer.onComplete() })
            }
        }
    }

    /**
     * A non-2xx response fails with code 329. Otherwise the body text is decoded by fetchDetails
     * using this id and the stored key pair.
     */
    private fun processRemoteConfig(deviceId: Long, responseBodyResponse: Response<ResponseBody>): BrandingList {
        if (!responseBodyResponse.isSuccessful()) throw ErrorCodeException("329")
        return sdk.fetchDetails(
            deviceId.toString(),
            appInfo.keyPair, responseBodyResponse.body()?.string()
        )
    }

    private fun clearSyncTime(deviceId: Long) {
        TokenRepository.getInstance().saveSyncTime(database, deviceId.toString(), 0)
    }

    /**
     * Read via loadSeedTime and sent as the timestamp in each sync request.
     */
    private fun getStoredTimestamp(deviceId: Long): Long {
        return TokenRepository.getInstance().loadSeedTime(database, deviceId.toString())
    }

    /**
     * Stores the current wall-clock time in milliseconds once a sync batch for that device has
     * been applied.
     */
    private fun updateSyncTime(deviceId: Long) {
        TokenRepository.getInstance()
            .saveSyncTime(database, deviceId.toString(), System.currentTimeMillis())
    }

    /**
     * Same online and URL checks as requestToken, but with an empty serial array and the stored
     * timestamp. Unlike requestToken, it does not write a sync time on failure.
     */
    private fun fetchRemoteConfig(deviceId: Long, listAuth: List<String>): Observable<DeviceConfig> {
        if (!cloudConnection.isOnline()) throw ConnectException()
        val baseUrl = sdk.pickValue(listAuth, deviceId.toString())
        if (baseUrl.isEmpty()) throw ErrorCodeException("353")
        val timestamp = getStoredTimestamp(deviceId)
        val sessionToken =
            sdk.requestToken(deviceId.toString(), appInfo.keyPair, arrayOf(), DeviceType.BRANDING, timestamp)
        return cloudConnection.sendRemoteConfigRequest(baseUrl, sessionToken)
            .map { processRemoteConfig(deviceId, it) }
            .map(DeviceConfigMapper(deviceId))
            .compose(FlowableSchedulerTransformer())
    }

    private class EmptyConsumer<T> : Consumer<T> {
        override fun accept(value: T) {
        }
    }

    /**
     * Keeps each result paired with its device id, so the sync time is updated for the right
     * device.
     */
    private class DeviceConfig(val deviceId: Long, val remoteConfig: BrandingList)

    private class DeviceConfigMapper(private val deviceId: Long) : Function<BrandingList, DeviceConfig> {
        override fun apply(remoteConfig: BrandingList): DeviceConfig {
            return DeviceConfig(deviceId, remoteConfig)
        }
    }

    /**
     * Error handling decides on totals. With three devices, one success and two errors, the
     * callback reports success. Only when nothing succeeded is the first recorded error reported.
     */
    private inner class ResultObserver(
        private val callback: RemoteConfigCallback
    ) : Observer<DeviceConfig> {
        override fun onComplete() {
            if (successes.isNotEmpty()) {
                try {
                    // A batch with no entries leaves that device's sync time unchanged. A batch
                    // failure is only logged.
                    successes.forEach {
                        // make sure all payload has the updated timestamp
                        if (it.remoteConfig.brandingEntries.isNotEmpty()) {
                            applyBatch(
                                it.remoteConfig,
                                completed = {
                                    updateSyncTime(it.deviceId)
                                },
                                failed = { e ->
                                    ErrorReporter.logThrowable(e)
                                })
                        }
                    }
                    // Reached after each batch has been started, whatever their completed or
                    // failed callbacks report.
                    callback.onSuccess()
                } catch (e: Exception) {
                    callback.onError(e)
                }
            } else if (errors.isNotEmpty()) {
                callback.onError(errors.first())
            } else {
                callback.onSuccess()
            }
        }

        override fun onError(e: Throwable) {
            callback.onError(e)
        }

        override fun onNext(response: DeviceConfig) {
        }

        override fun onSubscribe(disposable: Disposable) {
            this@RemoteConfigRepository.disposable = disposable
        }
    }

    /**
     * Receives the result of both requestToken and sync.
     */
    interface RemoteConfigCallback {

        fun onSuccess()

        fun onError(e: Throwable)

    }
}
