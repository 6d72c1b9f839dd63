// Stand-in for the host IDE platform: lifetime helpers of remote development.
package com.intellij.remoteDev.util

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] when the lifetime ends, or now if it has ended; what it throws is logged. */
fun Lifetime.onTerminationOrNowSafe(action: () -> Unit) = onTermination {
  try {
    action()
  }
  catch (e: Throwable) {
    Logger.getInstance(Lifetime::class.java).error(e)
  }
}
