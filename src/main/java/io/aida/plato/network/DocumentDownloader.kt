/*
 * Builds Ion HTTP requests that bypass Ion's cache and carry the user's id, then runs them either
 * asynchronously into a Callback or blocking for the body text. load gives the bare builder, form
 * adds body parameters from pairs, and call attaches a ResponseHandler that routes 2xx bodies
 * through a parse function. send and action chain form and call; fetch chains form and a blocking
 * get. Instances come only from the companion factories.
 */
package io.aida.plato.network

import android.content.Context
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.Builders
import io.aida.plato.Level
import io.aida.plato.feature.AppSession
import io.aida.plato.feature.Callback
import io.aida.plato.model.User
import java.io.IOException

/**
 * Starts Ion requests for a level; the signed-in user's id travels as header X-User-Id.
 * [params] are name, value pairs sent as a form body, which makes the request a POST.
 */
class DocumentDownloader private constructor(private val context: Context, private val user: User?) {

    /** GET, or POST once a body parameter is set (Ion picks the method). */
    fun load(url: String): Builders.Any.B = withUser(Ion.with(context).load(url))

    /**
     * Passes an explicit method name to Ion and gets the same no-cache and user-header setup as
     * load(url).
     */
    fun load(method: String, url: String): Builders.Any.B = withUser(Ion.with(context).load(method, url))

    private fun withUser(request: Builders.Any.B): Builders.Any.B {
        // Ion's cache is skipped for every request built here, so each call goes to the network.
        request.noCache()
        // With no user the header is simply absent and the request still goes out.
        if (user != null) request.setHeader("X-User-Id", user.getId())
        return request
    }

    private fun form(url: String, params: Array<out String?>): Builders.Any.B {
        val request = load(url)
        // params is read two at a time as name, then value: ("user", "42") sets body field user to
        // 42. It must have an even length; an empty array adds nothing.
        for (i in params.indices step 2) request.setBodyParameter(params[i], params[i + 1])
        return request
    }

    /** Async: a 2xx body goes through [parse] to onSuccess, anything else to onError. */
    fun <T> call(request: Builders.Any.F, callback: Callback<T>, parse: (String) -> T) =
        request.asString().withResponse().setCallback(object : ResponseHandler(null) {
            // Every failure, including no response at all (status -1), reaches onError without the
            // status or message.
            override fun onFailure(statusCode: Int, message: String) = callback.onError()

            // The body passes through parse first, so onSuccess gets the parsed value, never the
            // raw text.
            override fun onResult(result: String) = callback.onSuccess(parse(result))
        })

    /**
     * Adds params as form fields and hands the request to call.
     */
    fun <T> send(url: String, callback: Callback<T>, parse: (String) -> T, vararg params: String?) =
        call(form(url, params), callback, parse)

    /** POSTs an action on an item as the user; with no user, onError and no request. */
    fun <T> action(url: String, callback: Callback<T>, parse: (String) -> T) =
        if (user == null) callback.onError() else send(url, callback, parse, "user", user.getId())

    /** Blocking (off the main thread only; completes on Ion's own thread): the 2xx body, else an exception. */
    fun fetch(url: String, vararg params: String?): String {
        val response = form(url, params).setHandler(null).asString().withResponse().get()
        // A transport exception is rethrown as is, before any status is read.
        response.exception?.let { throw it }
        val code = response.headers.code()
        // Example: a 404 becomes IOException "HTTP 404 for " plus the url; 200 through 299
        // inclusive return the body.
        if (code !in 200..299) throw IOException("HTTP $code for $url")
        return response.result
    }

    companion object {
        @JvmStatic
        fun with(context: Context, level: Level, user: User?) = DocumentDownloader(context, user)

        @JvmStatic
        fun getInstance(context: Context, level: Level, user: User?) = with(context, level, user)

        /** Requests made as the stored signed-in user. */
        @JvmStatic
        fun signedIn(context: Context, level: Level) =
            with(context.applicationContext, level, AppSession(context, level).getCurrentUser())
    }
}
