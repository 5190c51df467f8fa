/*
 * Passes a request down an interceptor list: proceed wraps it in a chain at the next index and
 * hands that chain to the current interceptor.
 */
package app.net.intercept

import layout.inflate.Interceptor
import layout.inflate.InflateRequest
import layout.inflate.Response

internal class RealChain(
        private val interceptors: List<Interceptor>,
        private val index: Int,
        override val request: InflateRequest) : Interceptor.Chain {

    override fun proceed(request: InflateRequest): Response {
        // Reached when the last interceptor calls proceed.
        if (index >= interceptors.size) throw AssertionError("no interceptors added to the chain")

        val next = RealChain(interceptors, index + 1, request)
        val interceptor = interceptors[index]
        return interceptor.intercept(next)
    }

}
