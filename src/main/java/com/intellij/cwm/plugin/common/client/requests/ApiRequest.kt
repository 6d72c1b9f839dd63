/*
 * Describes each lobby call as data: relative path, HTTP method, body and query parameters, with
 * the server address wrapped in an Endpoint. These fields match the arguments of
 * BaseCwmClient.send.
 */
package com.intellij.cwm.plugin.common.client.requests

import com.jetbrains.codeWithMe.model.ConnectBody
import com.jetbrains.codeWithMe.model.ConnectFallbackBody
import com.jetbrains.codeWithMe.model.DisconnectBody
import com.jetbrains.codeWithMe.model.DisconnectInfo
import com.jetbrains.codeWithMe.model.RefreshBody
import com.jetbrains.codeWithMe.model.SendRequestBody
import com.jetbrains.codeWithMe.model.StatusRequestBody
import java.net.URI

class Endpoint(val url: URI)

abstract class ApiRequest(serverUri: URI, val path: String, val method: String, val body: Any?,
                          val parameters: Map<String, String> = emptyMap()) {
  val endpoint: Endpoint = Endpoint(serverUri)
  /**
   * Final and set to an empty map, so no request adds headers of its own.
   */
  val extra: Map<String, String> = emptyMap()
}

class ConnectRequest(uri: URI, body: ConnectBody) : ApiRequest(uri, "api/session/connect", "POST", body)
class ConnectFallbackRequest(uri: URI, body: ConnectFallbackBody) : ApiRequest(uri, "api/session/connect-fallback", "POST", body)
class DisconnectRequest(uri: URI, body: DisconnectBody) : ApiRequest(uri, "api/session/disconnect", "POST", body)
class DisconnectFallbackRequest(uri: URI, body: DisconnectInfo) : ApiRequest(uri, "api/session/disconnect-fallback", "POST", body)
class RefreshRequest(uri: URI, body: RefreshBody) : ApiRequest(uri, "api/session/refresh", "POST", body)
class SendRequest(uri: URI, body: SendRequestBody) : ApiRequest(uri, "api/session/send", "POST", body)
class StatusRequest(uri: URI, body: StatusRequestBody) : ApiRequest(uri, "api/session/status", "POST", body)
/**
 * The only GET and the only request without a body. The one-time token travels as the query
 * parameter token, which send URL-encodes.
 */
class TokenRequest(uri: URI, token: String) : ApiRequest(uri, "api/token", "GET", null, mapOf("token" to token))
