/*
 * Declares the calls a lobby session client makes. These report a client's connection and
 * disconnection, forward a request, ask for status, refresh the session and exchange a one-time
 * token for a TokenResponse.
 */
package com.intellij.cwm.plugin.common.client

import com.jetbrains.codeWithMe.model.SendRequestBody
import com.jetbrains.codeWithMe.model.SendRequestResponse
import com.jetbrains.codeWithMe.model.StatusRequestBody
import com.jetbrains.codeWithMe.model.StatusResponse
import com.jetbrains.codeWithMe.model.TokenResponse
import com.jetbrains.codeWithMe.model.Transport

interface ClientApi {
  fun connect(transport: Transport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?)
  /**
   * Moniker and subject are nullable, so a disconnect can be reported without them.
   */
  fun disconnect(transport: Transport, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String,
                 disconnectedClientMoniker: String?, disconnectedUserSubject: String?)
  fun sendRequest(r: SendRequestBody): SendRequestResponse
  fun sendStatusRequest(r: StatusRequestBody): StatusResponse
  /**
   * Returns nothing, so a failed refresh can only surface as an exception.
   */
  fun refreshSession()
  fun exchangeOneTimeToken(oneTimeToken: String): TokenResponse
}
