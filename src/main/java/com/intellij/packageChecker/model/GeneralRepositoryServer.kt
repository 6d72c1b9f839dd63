/*
 * A base for clients that ask a package repository service about packages over HTTP.
 * getStatusForPackages splits the packages into chunks of BATCH_SIZE, serialises each chunk to
 * JSON with the shared object mapper, and posts it with the anonymous token header. A 2xx reply's
 * body is mapped item by item through onAnswer, and results keep chunk order.
 */
package com.intellij.packageChecker.model

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.packageChecker.util.SerializationUtils
import kotlinx.coroutines.future.await
import org.jetbrains.security.ClientData
import org.jetbrains.security.package_.Package
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlin.coroutines.cancellation.CancellationException

data class ResourceUrl(val url: String)

/**
 * Posts the packages to the repository in batches; a batch is tried up to attemptsToCheck times,
 * and a batch that never succeeds gives each of its packages to the fallback.
 */
abstract class GeneralRepositoryServer(
  private val clientData: ClientData,
  private val packagesUrlString: String,
  private val baseUrl: ResourceUrl,
  private val attemptsToCheck: Int,
  private val requestTimeout: Duration,
) {
  protected val objectMapper: ObjectMapper = SerializationUtils.om
  protected val logger: Logger = Logger.getInstance(javaClass)
  /**
   * connectTimeout bounds only the connection; post also sets the same requestTimeout on each
   * request to bound the wait for the response.
   */
  protected val httpClient: HttpClient = HttpClient.newBuilder().connectTimeout(requestTimeout).build()

  /**
   * Any code outside 200 to 299, including 3xx and 4xx, is retried just like a 5xx.
   */
  protected fun isSuccess(statusCode: Int): Boolean = statusCode in 200..299

  protected suspend fun <T> HttpClient.post(url: String, body: HttpRequest.BodyPublisher, handler: HttpResponse.BodyHandler<T>): HttpResponse<T> {
    val request = HttpRequest.newBuilder(URI(url)).timeout(requestTimeout)
      .header("Content-Type", "application/json")
      .header("Accept-Encoding", "gzip")
      .header("X-Anonymous-Token", clientData.anonymousToken)
      .POST(body).build()
    return sendAsync(request, handler).await()
  }

  /**
   * Example: 250 packages make chunks of 100, 100 and 50. If only the second chunk fails, the
   * result holds the first chunk's answers, 100 onFailure results, then the last chunk's answers.
   * The answer count per chunk is whatever the server returns, not necessarily the chunk size.
   */
  protected suspend fun <D, R> getStatusForPackages(
    pkgs: Iterable<Package>,
    bodyHandler: HttpResponse.BodyHandler<List<D>>,
    onAnswer: (D) -> R,
    onFailure: (Package) -> R,
  ): List<R> = pkgs.chunked(BATCH_SIZE).flatMap { batch ->
    requestBatch(batch, bodyHandler)?.map(onAnswer) ?: batch.map(onFailure)
  }

  private suspend fun <D> requestBatch(batch: List<Package>, bodyHandler: HttpResponse.BodyHandler<List<D>>): List<D>? {
    // Serialised once, outside the loop, so every retry sends the same string.
    val body = objectMapper.writeValueAsString(batch)
    // When attemptsToCheck is 0 or less, no request is sent and the batch counts as failed.
    repeat(attemptsToCheck) { attempt ->
      try {
        // Each attempt starts right after the previous one, with no delay between them.
        val response = httpClient.post("${baseUrl.url}$packagesUrlString", HttpRequest.BodyPublishers.ofString(body), bodyHandler)
        // Because repeat is inline, this return leaves requestBatch itself and ends the retries.
        if (isSuccess(response.statusCode())) return response.body()
        logger.warn("Error during checking packages, errorCode: ${response.statusCode()}, attempt ${attempt + 1}")
      }
      catch (e: CancellationException) {
        // Rethrown so that cancellation stops the loop instead of being logged and retried. This
        // catch must come before the general Exception catch.
        throw e
      }
      catch (e: Exception) {
        // Other failures are logged with a 1-based attempt number and the loop moves on.
        logger.warn("Error during checking packages: $e, attempt ${attempt + 1}")
      }
    }
    // Reached only after every attempt has failed.
    return null
  }

  companion object {
    const val BATCH_SIZE = 100
  }
}
