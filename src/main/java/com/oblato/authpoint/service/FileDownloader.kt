/*
 * Downloads a list of URLs one after another through the remote API, keeps each file's bytes keyed
 * by URL and reports the outcome once through Callback. downloadAll resets the shared state and
 * wraps each URL's download so it stores its bytes and completes without emitting. It then
 * concatenates the downloads, so the next one starts when the previous one completes. The finished
 * flag lets only the first completion or error reach the callback.
 */
package com.oblato.authpoint.service

import android.content.Context
import com.oblato.authpoint.infrastructure.ApiClient
import com.oblato.authpoint.infrastructure.AuthRemoteApi
import com.oblato.authpoint.model.FlowableSchedulerTransformer
import com.oblato.authpoint.model.error.ErrorCodeException
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import retrofit2.Response
import java.net.ConnectException

class FileDownloader(mContext: Context) {

    private val context = mContext
    /**
     * Created on first use, which is the first non-empty downloadAll.
     */
    private val cloudConnection: AuthRemoteApi by lazy { ApiClient(context) }

    /**
     * Keyed by URL, so a URL listed twice keeps only the last bytes stored.
     */
    private val downloads = HashMap<String, ByteArray>()
    private val errors = ArrayList<Throwable>()
    private var finished = false
    private var subscription: Disposable? = null

    private class DownloadedFile(val url: String, val bytes: ByteArray)

    private fun Response<ResponseBody>.toDownloadedFile(url: String): DownloadedFile {
        if (isSuccessful) {
            val body = body()
            if (body != null)
                return DownloadedFile(url, body.bytes())
        }
        /**
         * A failed status and a missing body both end this download with the same ErrorCodeException.
         */
        throw ErrorCodeException("329")
    }

    private fun createDownload(url: String) : io.reactivex.Observable<DownloadedFile> {
        // Runs inside the map in downloadAll, so this exception reaches the subscriber's onError
        // and ends the whole batch.
        if (!cloudConnection.isOnline())
            throw ConnectException()

        return cloudConnection.download(url)
            .map { it.toDownloadedFile(url) }
            .compose(FlowableSchedulerTransformer())
    }

    // stores the file and completes without emitting it; errors are recorded and passed on
    private fun io.reactivex.Observable<DownloadedFile>.withCallbacks(): io.reactivex.Observable<DownloadedFile> {
        return object : io.reactivex.Observable<DownloadedFile>() {
            override fun subscribeActual(observer: io.reactivex.Observer<in DownloadedFile>) {
                this@withCallbacks.subscribe({ file ->
                    downloads[file.url] = file.bytes
                    observer.onComplete()
                }, {
                    errors += it
                    observer.onError(it)
                })
            }
        }
    }

    fun downloadAll(urlsList: List<String>, callback: Callback) {
        downloads.clear()
        errors.clear()
        finished = false

        // An empty list succeeds at once with the empty map.
        if (urlsList.isEmpty()) {
            finished = true
            callback.onSuccess(downloads)
            return
        }

        // Copying the list means later changes to the caller's list do not alter this batch.
        urlsList.toList().run {
            io.reactivex.Observable.fromIterable(this)
        }.map { url ->
            createDownload(url).withCallbacks()
        }.run {
            // concat subscribes to the next download only after the previous one completes, so a
            // failure stops the remaining URLs.
            io.reactivex.Observable.concat(this)
        }.filter {
            // let nothing through once the downloads have finished
            !finished
        }.subscribe(object : io.reactivex.Observer<DownloadedFile> {
            override fun onSubscribe(d: Disposable) {
                subscription = d
            }

            // Nothing arrives here, because each wrapped download completes instead of emitting.
            override fun onNext(t: DownloadedFile) {}

            override fun onComplete() {
                if (finished)
                    return

                finished = true
                if (errors.isEmpty())
                    callback.onSuccess(HashMap(downloads))
            }

            override fun onError(e: Throwable) {
                if (finished)
                    return

                finished = true
                callback.onError(e)
            }
        })
    }

    interface Callback {
        fun onSuccess(files: Map<String, ByteArray>)
        fun onError(t: Throwable)
    }
}
