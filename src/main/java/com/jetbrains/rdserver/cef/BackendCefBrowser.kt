package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefResourceHandler

/** The embedded browsers that run on the backend and are shown on a client. */
object BackendCefBrowser {
  /** Set (system property `rdserver.cef.controlFlag`) while the backend does not route browser messages itself, else null. */
  fun controlFlag(): Any? = System.getProperty("rdserver.cef.controlFlag")

  /** The message router of a browser running on the backend: the client's page queries are answered here. */
  fun createMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?): CefMessageRouter = BackendCefMessageRouter(config)

  /** The handler that serves a resource request of a browser running on the backend. */
  fun createResourceHandler(): CefResourceHandler = BackendDefaultCefResourceHandler()
}

/** The backend's view of a frame a client named in a query; its commands run in the client's browser, not here. */
fun fromModel(frame: RdCefFrame?): CefFrame? = frame?.let { BackendCefFrame(it) }

private class BackendCefFrame(private val model: RdCefFrame) : CefFrame {
  override fun dispose() {}
  override fun getIdentifier(): String = model.identifier
  override fun getURL(): String? = model.url
  override fun getName(): String? = model.name
  override fun isMain(): Boolean = model.isMain
  override fun isValid(): Boolean = true
  override fun isFocused(): Boolean = false
  override fun getParent(): CefFrame? = null
  override fun executeJavaScript(code: String?, url: String?, line: Int) = unsupported()
  override fun undo() = unsupported()
  override fun redo() = unsupported()
  override fun cut() = unsupported()
  override fun copy() = unsupported()
  override fun paste() = unsupported()
  override fun selectAll() = unsupported()

  private fun unsupported(): Nothing = throw UnsupportedOperationException("Frame ${model.identifier} runs on the client")
}
