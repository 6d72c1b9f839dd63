// Stand-in for the host IDE platform: cancellation checks.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

class ProcessCanceledException : RuntimeException()

object ProgressManager {
  /** An interrupted thread counts as cancelled. */
  @JvmStatic
  fun checkCanceled() {
    if (Thread.currentThread().isInterrupted) throw ProcessCanceledException()
  }
}

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
