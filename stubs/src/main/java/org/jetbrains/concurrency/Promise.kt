// Stand-in for the host IDE platform: results that come later.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

/**
 * Only onSuccess and onError are declared here; the platform's Promise also offers then,
 * thenAsync, onProcessed, getState and blockingGet.
 */
interface Promise<T> {
  fun onSuccess(handler: (T) -> Unit): Promise<T>
  fun onError(handler: (Throwable) -> Unit): Promise<T>
}

private class FuturePromise<T>(private val future: CompletableFuture<T>) : Promise<T> {
  override fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { future.thenAccept(handler) }
  override fun onError(handler: (Throwable) -> Unit): Promise<T> = apply { future.exceptionally { handler(it.cause ?: it); null } }
}

object Promises {
  @JvmStatic fun <T> rejectedPromise(error: String): Promise<T> =
    FuturePromise(CompletableFuture.failedFuture(java.util.concurrent.CompletionException(IllegalStateException(error))))

  @JvmStatic fun <T> cancelledPromise(): Promise<T> =
    FuturePromise(CompletableFuture.failedFuture(java.util.concurrent.CompletionException(java.util.concurrent.CancellationException())))
}

fun <T> resolvedPromise(value: T): Promise<T> = FuturePromise(CompletableFuture.completedFuture(value))

@Suppress("UNCHECKED_CAST")
fun <T> resolvedPromise(): Promise<T> = resolvedPromise(null as T)
