/*
 * Sends connect, disconnect, send, status, refresh and one-time-token requests to the server at
 * config.serverUrl. Each method builds a request object and passes its endpoint url, path, method,
 * body, parameters and extra to the inherited send, together with a parser and the expected
 * response class. Most methods turn an HTTP 404 into a PresentableClientException. connect and
 * disconnect retry through a fallback endpoint on IOException and log, rather than throw, other
 * failures of the first attempt. Error and log messages come from a companion string table that
 * decrypt decodes once per slot and then caches.
 */
package com.intellij.cwm.plugin.common.client

import com.intellij.cwm.plugin.common.client.requests.ApiRequest
import com.intellij.cwm.plugin.common.client.requests.ConnectFallbackRequest
import com.intellij.cwm.plugin.common.client.requests.ConnectRequest
import com.intellij.cwm.plugin.common.client.requests.DisconnectFallbackRequest
import com.intellij.cwm.plugin.common.client.requests.DisconnectRequest
import com.intellij.cwm.plugin.common.client.requests.RefreshRequest
import com.intellij.cwm.plugin.common.client.requests.SendRequest
import com.intellij.cwm.plugin.common.client.requests.StatusRequest
import com.intellij.cwm.plugin.common.client.requests.TokenRequest
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.ApiSerializer
import com.jetbrains.codeWithMe.model.ConnectBody
import com.jetbrains.codeWithMe.model.ConnectFallbackBody
import com.jetbrains.codeWithMe.model.DisconnectBody
import com.jetbrains.codeWithMe.model.DisconnectInfo
import com.jetbrains.codeWithMe.model.RefreshBody
import com.jetbrains.codeWithMe.model.SendRequestBody
import com.jetbrains.codeWithMe.model.SendRequestResponse
import com.jetbrains.codeWithMe.model.StatusRequestBody
import com.jetbrains.codeWithMe.model.StatusResponse
import com.jetbrains.codeWithMe.model.StringValue
import com.jetbrains.codeWithMe.model.TokenResponse
import com.jetbrains.codeWithMe.model.Transport

import java.io.IOException
import java.net.URI

class CwmClient(private val config: ClientSettings) : BaseCwmClient(config), ClientApi {

  /**
   * A new URI is built from config.serverUrl on every read. A malformed URL therefore fails with
   * URISyntaxException at each request. Inside connect and disconnect that failure falls into the
   * catch-all and is logged.
   */
  override val serverUri: URI
    get() = URI(config.serverUrl)

  @Suppress("SpellCheckingInspection")
  override fun connect(transport: Transport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?) {
    // The session id and token come only from a ClientConfig. Any other ClientSettings fails here,
    // before the try, so this IllegalArgumentException reaches the caller even though later
    // failures are logged.
    val clientConfig = (config as? ClientConfig)
                       ?: throw IllegalArgumentException(decrypt(786551070 - 9582, 786551070 - 11676, 124901157373102L.toInt()))

    try {
      val connectRequest = ConnectRequest(
        serverUri,
        ConnectBody(
          sessionId = clientConfig.sessionId,
          token = clientConfig.sessionToken,
          transport = transport,
          clientId = connectionClientId,
          clientMoniker = connectedClientMoniker?.let { StringValue(it) },
          userSubject = connectedUserSubject?.let { StringValue(it) },
        )
      )
      try {
        // Only the first component of send's result is read, and it is then dropped. Success means
        // no exception was thrown, with EmptyResponse as the expected response class.
        send(
          connectRequest.endpoint.url,
          connectRequest.path,
          connectRequest.method,
          connectRequest.body,
          connectRequest.parameters,
          ConnectParser(ApiSerializer.instance()),
          EmptyResponse::class,
          extra = connectRequest.extra
        ).first
      }
      catch (err: ErrorHttpResponseException) {
        // Only a 404 is rewrapped, carrying the server's presentable message. Any other code is
        // rethrown unchanged, and either exception then goes to whichever outer catch clause
        // matches its type.
        if (err.responseCode == 404) {
          throw PresentableClientException(err.presentableMessage, err)
        }

        throw err
      }
    }
    catch (err: IOException) {
      // Logged at info because a fallback attempt follows. The fallback body carries only
      // transport and client id, with no session id, token, moniker or subject.
      LOG.logger().info(decrypt(786551070 - 9575, 786551070 + 9686, 124901157373102L.toInt()), err)

      // Retry through the fallback endpoint
      val connectRequest = ConnectFallbackRequest(
        serverUri,
        ConnectFallbackBody(
          transport = transport,
          clientId = connectionClientId,
        )
      )
      // An exception from this fallback send is not caught by the Throwable clause below, because
      // sibling catch clauses only guard the try block. It propagates to the caller.
      send(
        connectRequest.endpoint.url,
        connectRequest.path,
        connectRequest.method,
        connectRequest.body,
        connectRequest.parameters,
        ConnectFallbackParser(ApiSerializer.instance()),
        EmptyResponse::class,
        extra = connectRequest.extra
      )
    }
    catch (err: Throwable) {
      // Any failure of the first attempt that is not an IOException is logged at warn and
      // swallowed, so connect returns normally.
      LOG.logger().warn(decrypt(786551070 - 9576, -786551070 - -14595, 124901157373102L.toInt()), err)
    }
  }

  @Suppress("SpellCheckingInspection")
  override fun disconnect(
    transport: Transport,
    connectionTimeMs: Long,
    disconnectReason: String,
    connectionClientId: String,
    disconnectedClientMoniker: String?,
    disconnectedUserSubject: String?
  ) {
    // Same precondition as connect: settings that are not a ClientConfig fail before the try and
    // reach the caller.
    val clientConfig = (config as? ClientConfig)
                       ?: throw IllegalArgumentException(decrypt(-646044030 - -(-9228 and 0xffff), -646044030 - -(-9328 and 0xffff),
                                                                 45965385968994L.toInt()))

    try {
      val disconnectRequest = DisconnectRequest(
        serverUri,
        DisconnectBody(
          sessionId = clientConfig.sessionId,
          token = clientConfig.sessionToken,
          transport = transport,
          connectionTimeMs = connectionTimeMs,
          disconnectReason = disconnectReason,
          clientId = connectionClientId,
          clientMoniker = disconnectedClientMoniker?.let { StringValue(it) },
          userSubject = disconnectedUserSubject?.let { StringValue(it) }
        )
      )
      try {
        send(
          disconnectRequest.endpoint.url,
          disconnectRequest.path,
          disconnectRequest.method,
          disconnectRequest.body,
          disconnectRequest.parameters,
          DisconnectParser(ApiSerializer.instance()),
          EmptyResponse::class,
          extra = disconnectRequest.extra
        ).first
      }
      catch (err: ErrorHttpResponseException) {
        // As in connect, only a 404 becomes a PresentableClientException, and the outer clauses
        // then handle it by type.
        if (err.responseCode == 404) {
          throw PresentableClientException(err.presentableMessage, err)
        }

        throw err
      }
    }
    catch (err: IOException) {
      // The fallback DisconnectInfo keeps the connection time and reason but drops session id,
      // token, moniker and subject.
      LOG.logger().info(decrypt(-646044030 - -(-9229 and 0xffff), -645912960 + -(-6161 and 0xffff), 45965385968994L.toInt()), err)

      // Retry through the fallback endpoint
      val disconnectRequest = DisconnectFallbackRequest(
        serverUri,
        DisconnectInfo(
          transport = transport,
          connectionTimeMs = connectionTimeMs,
          disconnectReason = disconnectReason,
          clientId = connectionClientId
        )
      )

      // A failure of this fallback send escapes to the caller, as in connect.
      send(
        disconnectRequest.endpoint.url,
        disconnectRequest.path,
        disconnectRequest.method,
        disconnectRequest.body,
        disconnectRequest.parameters,
        DisconnectFallbackParser(ApiSerializer.instance()),
        EmptyResponse::class,
        extra = disconnectRequest.extra
      )
    }
    catch (err: Throwable) {
      // Non-IOException failures of the first attempt are logged at warn and swallowed.
      LOG.logger().warn(decrypt(-646044030 - -(-9230 and 0xffff), 645912960 + (-5712 and 0xffff), 45965385968994L.toInt()), err)
    }
  }

  /**
   * Unlike connect and disconnect, there is no fallback and no catch-all. Every error reaches the
   * caller, a 404 only after being rewrapped, and on success the parsed SendRequestResponse is
   * returned.
   */
  override fun sendRequest(r: SendRequestBody): SendRequestResponse {
    try {
      val request = SendRequest(serverUri, r)
      return send(
        request.endpoint.url,
        request.path,
        request.method,
        request.body,
        request.parameters,
        SendRequestParser(ApiSerializer.instance()),
        SendRequestResponse::class,
        request.extra).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw PresentableClientException(e.presentableMessage, e)
      }
      throw e
    }
  }

  /**
   * Follows the same path as sendRequest but parses with StatusParser into a StatusResponse.
   */
  override fun sendStatusRequest(r: StatusRequestBody): StatusResponse {
    try {
      val request = StatusRequest(serverUri, r)
      return send(
        request.endpoint.url,
        request.path,
        request.method,
        request.body,
        request.parameters,
        StatusParser(ApiSerializer.instance()),
        StatusResponse::class,
        request.extra).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw PresentableClientException(e.presentableMessage, e)
      }
      throw e
    }
  }

  /**
   * Sends the ClientConfig's session id and token to the refresh endpoint and discards the
   * response. Failures propagate, with a 404 rewrapped.
   */
  override fun refreshSession() {
    val clientConfig = (config as? ClientConfig)
                       ?: throw IllegalArgumentException(decrypt(-1320923460 + -(-21341 and 0xffff), -1320923460 + -(-21441 and 0xffff),
                                                                 135335740443917L.toInt()))

    try {
      val request = RefreshRequest(serverUri, RefreshBody(clientConfig.sessionId, clientConfig.sessionToken))
      send(request.endpoint.url, request.path,
           request.method,
           request.body,
           request.parameters,
           RefreshParser(ApiSerializer.instance()),
           EmptyResponse::class,
           extra = request.extra
      ).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw PresentableClientException(e.presentableMessage, e)
      }
      throw e
    }
  }

  override fun exchangeOneTimeToken(oneTimeToken: String): TokenResponse {
    // Only the type of config is checked; nothing is read from it afterwards.
    if (config !is OneTimeTokenSettings) {
      throw IllegalArgumentException(decrypt(-680515440 - -31689, 680515440 - 27340, 117618359864139L.toInt()))
    }

    // No 404 rewrapping happens here, so an ErrorHttpResponseException reaches the caller
    // unchanged.
    val request = TokenRequest(serverUri, oneTimeToken)
    return send(
      request.endpoint.url,
      request.path,
      request.method,
      request.body,
      request.parameters,
      TokenParser(ApiSerializer.instance()),
      TokenResponse::class,
      extra = request.extra).first
  }

  /**
   * Generic form of the send-and-rewrap pattern. The reified TResp is what allows TResp::class at
   * runtime, which requires the function to be inline, and every request is parsed by
   * ExecuteParser.
   */
  private inline fun <reified TResp : Any> executeRequest(request: ApiRequest): TResp {
    try {
      return send(
        request.endpoint.url,
        request.path,
        request.method,
        request.body,
        request.parameters,
        ExecuteParser(ApiSerializer.instance()),
        TResp::class,
        extra = request.extra).first
    }
    catch (e: ErrorHttpResponseException) {
      if (e.responseCode == 404) {
        throw PresentableClientException(e.presentableMessage, e)
      }
      throw e
    }
  }

  /**
   * Holds the string table from which decrypt supplies the exception and log messages above.
   */
  companion object {
    // Masks applied by character position when unpacking the encoded string table
    private val CHUNK_MASK = intArrayOf(100, 103, 65, 87, 46, 54, 19)

    // Key offsets indexed by the first character of an encoded string
    private val SHIFT_TABLE = intArrayOf(
      130, 86, 221, 229, 251, 144, 158, 94, 197, 91,
      217, 14, 199, 95, 133, 85, 252, 202, 247, 16,
      152, 224, 109, 160, 76, 5, 124, 139, 43, 51,
      135, 203, 145, 149, 30, 47, 40, 41, 209, 126,
      112, 156, 227, 24, 246, 58, 97, 111, 231, 181,
      102, 110, 78, 7, 240, 169, 143, 161, 153, 187,
      77, 248, 26, 59, 253, 93, 239, 178, 117, 206,
      48, 84, 11, 205, 105, 186, 173, 167, 101, 132,
      99, 27, 44, 179, 198, 100, 50, 73, 52, 46,
      213, 54, 194, 9, 193, 234, 116, 201, 29, 150,
      15, 155, 250, 222, 114, 131, 68, 45, 238, 142,
      10, 64, 208, 177, 35, 23, 82, 34, 138, 63,
      237, 128, 137, 115, 163, 6, 113, 61, 226, 2,
      3, 122, 176, 195, 17, 119, 12, 107, 172, 200,
      127, 164, 80, 125, 1, 118, 22, 241, 18, 136,
      185, 207, 28, 37, 36, 204, 189, 103, 244, 182,
      8, 174, 220, 159, 120, 108, 89, 106, 19, 218,
      60, 154, 254, 66, 233, 21, 168, 190, 67, 196,
      151, 147, 232, 123, 104, 255, 32, 72, 242, 70,
      170, 162, 228, 39, 31, 13, 92, 146, 236, 165,
      49, 191, 245, 183, 90, 74, 171, 20, 79, 56,
      214, 81, 129, 148, 69, 25, 192, 223, 53, 83,
      55, 0, 235, 96, 230, 219, 88, 216, 215, 33,
      62, 141, 121, 225, 166, 211, 249, 134, 184, 71,
      87, 38, 157, 57, 243, 175, 75, 42, 180, 188,
      140, 4, 210, 65, 212, 98
    )

    /**
     * Filled once by init with the unmasked chunks. decrypt reads a slot from it and caches the
     * output in decryptedStrings, which has the same length.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    init {
      // Unpack the length-prefixed chunks of both packed blocks into the string table
      val strings = arrayOfNulls<String>(17)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      // Chunks alternate with length characters. The first chunk of the first block has no length
      // character and uses 13. position starts at -1 because it is advanced past a length
      // character before each substring.
      var chunkLength = 13
      var position = -1
      var mask = 113
      var lastBlock = false
      while (true) {
        position++
        strings[count++] = unmask(packed.substring(position, position + chunkLength), mask)
        position += chunkLength
        // If a length character remains, its code is the next chunk's length; otherwise the
        // current block is finished.
        if (position < packedLength) {
          chunkLength = packed[position].code
          continue
        }
        if (lastBlock) {
          break
        }
        // Switches to the second block, whose first chunk length is the code of '6', using a
        // different mask. lastBlock ends the loop once this block runs out.
        packed = ""
        packedLength = packed.length
        chunkLength = '6'.code
        position = -1
        mask = 75
        lastBlock = true
      }
      // count is never checked against the array size, so both blocks together must hold at most
      // 17 chunks.
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(17)
    }

    private fun unmask(chunk: String, mask: Int): String {
      val chars = chunk.toCharArray()
      var index = 0
      do {
        // Each character is xored with mask xor CHUNK_MASK[index % 7], so the pattern repeats
        // every seven characters, and applying the same xor again restores the input.
        chars[index] = (chars[index].code xor (mask xor CHUNK_MASK[index % 7])).toChar()
        index++
      }
      while (index < chars.size)
      return String(chars).intern()
    }

    private fun decrypt(index: Int, salt: Int, key: Int): String {
      // Maps index and key to a 16-bit slot by xor with a fixed constant. The slot must fall in
      // 0..16, or the array access throws.
      val slot = (index xor key xor 0xffffaf1d.toInt()) and 0xffff
      // Each slot is decoded at most once. Later calls return the cached, interned string.
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The shift depends only on the low byte of the first encoded character.
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val seed = salt xor key
        // For example, if seed's low byte is 10 and shift is 30, evenKey starts at -20 and wraps
        // to 236. oddKey is derived the same way from seed's second byte.
        var evenKey = (seed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even positions use evenKey and odd positions use oddKey. After each character, that key
        // is rotated right by three bits within a byte and xored with the decoded character, so
        // each output depends on all earlier characters of the same parity. For example, key 1
        // rotates to 32, because 1 ushr 3 is 0 and 1 shl 5 is 32.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
