package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.callback.CefQueryCallback

/** A query that was cancelled on purpose (the handler went away); unlike a coroutine cancellation it is answered. */
class OurCancellationException(message: String?) : Exception(message)

/** The callback a message router handler answers a query of [browser] through; the router awaits the answer. */
class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  private val result = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String) {
    result.complete(RdCefQuerySuccess(response))
  }

  override fun failure(errorCode: Int, errorMessage: String?) {
    result.complete(RdCefQueryFailure(errorCode, errorMessage))
  }

  fun cancel(reason: String) {
    result.completeExceptionally(OurCancellationException(reason))
  }

  suspend fun await(): RdCefQueryResponse = result.await()
}
