/*
 * In-memory CEF request and response classes for tests. TestCefRequest serves the URL, method and
 * headers given at construction and lets the URL and method be replaced; TestCefResponse records
 * the status, MIME type and headers set on it. The remaining overrides call unused(), which throws
 * UnsupportedOperationException, so an unexpected call fails at once instead of returning an
 * invented value.
 */
package org.cef.network

import org.cef.handler.CefLoadHandler

/**
 * Its Nothing return type lets it stand in for any override's return type.
 */
private fun unused(): Nothing = throw UnsupportedOperationException()

/** A request held in memory (the served API builds them natively only). */
class TestCefRequest(private var url: String, private var method: String, private val headers: Map<String, String>) : CefRequest() {
  override fun getURL() = url
  override fun setURL(url: String) { this.url = url }
  override fun getMethod() = method
  override fun setMethod(method: String) { this.method = method }
  // Adds every header to the caller's map, replacing entries with the same names and leaving other
  // entries as they were.
  override fun getHeaderMap(map: MutableMap<String, String>) { map.putAll(headers) }
  override fun getPostData(): CefPostData? = null
  override fun dispose() {}
  override fun getIdentifier(): Long = 1
  override fun isReadOnly() = true
  override fun setReferrer(url: String?, policy: ReferrerPolicy?) = unused()
  override fun getReferrerURL(): String = unused()
  override fun getReferrerPolicy(): ReferrerPolicy = unused()
  override fun setPostData(postData: CefPostData?) = unused()
  override fun getHeaderByName(name: String?): String? = headers[name]
  override fun setHeaderByName(name: String?, value: String?, overwrite: Boolean) = unused()
  override fun setHeaderMap(map: MutableMap<String, String>?) = unused()
  override fun set(url: String?, method: String?, postData: CefPostData?, map: MutableMap<String, String>?) = unused()
  override fun getFlags(): Int = 0
  override fun setFlags(flags: Int) = unused()
  override fun getFirstPartyForCookies(): String = unused()
  override fun setFirstPartyForCookies(url: String?) = unused()
  override fun getResourceType(): ResourceType = unused()
  override fun getTransitionType(): TransitionType = unused()
}

class TestCefResponse : CefResponse() {
  /**
   * Holds 0 until setStatus is called.
   */
  var statusValue = 0
  var mime: String? = null
  val headers = HashMap<String, String>()
  override fun getStatus() = statusValue
  override fun setStatus(status: Int) { statusValue = status }
  override fun getMimeType() = mime
  override fun setMimeType(mimeType: String?) { mime = mimeType }
  /**
   * The overwrite flag is ignored: a later value always replaces an earlier one for the same name.
   */
  override fun setHeaderByName(name: String, value: String, overwrite: Boolean) { headers[name] = value }
  override fun getHeaderByName(name: String?): String? = headers[name]
  override fun dispose() {}
  override fun isReadOnly() = false
  override fun getError(): CefLoadHandler.ErrorCode = unused()
  override fun setError(errorCode: CefLoadHandler.ErrorCode?) = unused()
  override fun getStatusText(): String = unused()
  override fun setStatusText(statusText: String?) = unused()
  override fun getHeaderMap(map: MutableMap<String, String>?) = unused()
  override fun setHeaderMap(map: MutableMap<String, String>?) = unused()
}
