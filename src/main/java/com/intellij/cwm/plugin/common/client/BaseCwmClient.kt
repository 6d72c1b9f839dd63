/*
 * Sends JSON requests to the lobby server through the JDK HTTP client and turns the answers into
 * typed values. A caller passes a ResponseParser and the target class. send builds the URL with an
 * encoded query, has the parser write the body, adds any extra headers and blocks for the answer.
 * It throws on error statuses and otherwise returns the parsed value together with the raw
 * response. The per-endpoint parser subclasses all share ResponseParser's behaviour.
 */
package com.intellij.cwm.plugin.common.client

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.ApiSerializer
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.reflect.KClass

/**
 * Has no fields, so it can serve as the parse target when an answer's content is not needed.
 */
class EmptyResponse

class PresentableClientException(message: String, cause: Throwable?) : Exception(message, cause)

/** Reads a lobby response body into the requested type. */
open class ResponseParser(private val serializer: ApiSerializer) {
  /**
   * A blank body is replaced with "{}", so an empty answer reaches the serializer as an empty JSON
   * object rather than as empty text.
   */
  open fun <T : Any> parse(body: String, type: KClass<T>): T = serializer.fromJson(body.ifBlank { "{}" }, type)
  /**
   * A null body becomes an empty string. send itself never passes null here, because it sends no
   * body in that case.
   */
  fun write(body: Any?): String = body?.let { serializer.toJson(it) } ?: ""
}

/**
 * Each of these subclasses adds nothing to ResponseParser, so they differ only by type.
 */
class ConnectParser(serializer: ApiSerializer) : ResponseParser(serializer)
class ConnectFallbackParser(serializer: ApiSerializer) : ResponseParser(serializer)
class DisconnectParser(serializer: ApiSerializer) : ResponseParser(serializer)
class DisconnectFallbackParser(serializer: ApiSerializer) : ResponseParser(serializer)
class SendRequestParser(serializer: ApiSerializer) : ResponseParser(serializer)
class StatusParser(serializer: ApiSerializer) : ResponseParser(serializer)
class RefreshParser(serializer: ApiSerializer) : ResponseParser(serializer)
class TokenParser(serializer: ApiSerializer) : ResponseParser(serializer)
class ExecuteParser(serializer: ApiSerializer) : ResponseParser(serializer)

abstract class BaseCwmClient(private val settings: ClientSettings) {
  /**
   * Each call to logger() fetches the logger anew, under the BaseCwmClient category.
   */
  protected object LOG {
    fun logger(): Logger = Logger.getInstance(BaseCwmClient::class.java)
  }

  /**
   * The URL is re-parsed from the settings on every read. A malformed URL throws
   * URISyntaxException.
   */
  open val serverUri: URI get() = URI(settings.serverUrl)

  /**
   * One client is shared by every send on this instance.
   */
  private val http: HttpClient = HttpClient.newHttpClient()

  /** Sends [body] as JSON to [url]/[path] and parses the answer; a status of 400 or more throws [ErrorHttpResponseException]. */
  fun <T : Any> send(url: URI, path: String, method: String, body: Any?, parameters: Map<String, String>, parser: ResponseParser,
                     type: KClass<T>, extra: Map<String, String> = emptyMap()): Pair<T, HttpResponse<String>> {
    // Keys are inserted as they are, and values are URL-encoded in UTF-8. For example, a map with
    // token mapped to "a b" becomes token=a+b. An empty map adds no "?".
    val query = parameters.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, Charsets.UTF_8) }
    val request = HttpRequest.newBuilder(url.resolve(path + if (query.isEmpty()) "" else "?$query"))
      .header("Content-Type", "application/json")
      .method(method, if (body == null) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(parser.write(body)))
      .apply { extra.forEach { (name, value) -> header(name, value) } }
      .build()
    // Blocks the calling thread until the whole answer has been read as text. IOException and
    // InterruptedException pass on to the caller.
    val response = http.send(request, HttpResponse.BodyHandlers.ofString())
    // Checked before parsing, so an error body never reaches the parser and travels inside the
    // exception instead.
    if (response.statusCode() >= 400) throw ErrorHttpResponseException(response.statusCode(), response.body())
    // The raw response is returned alongside the value so callers can still read its headers and
    // status.
    return parser.parse(response.body(), type) to response
  }
}
