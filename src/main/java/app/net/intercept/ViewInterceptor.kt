/*
 * Ends the chain without calling proceed, building the view through the request's fallback
 * creator.
 */
package app.net.intercept

import layout.inflate.Interceptor
import layout.inflate.Response

class ViewInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request
        val view = request.fallbackViewCreator
                .onCreateView(request.parent, request.name, request.context, request.attrs)
        // Falls back to the requested name when no view was created.
        val name = if (view != null) view.javaClass.name else request.name

        return Response(view, name, request.context, request.attrs);
    }

}
