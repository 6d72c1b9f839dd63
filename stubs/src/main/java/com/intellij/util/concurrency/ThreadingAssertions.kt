// Stand-in for the host IDE platform: thread assertions.
package com.intellij.util.concurrency

import com.intellij.openapi.application.ApplicationManager

object ThreadingAssertions {
  @JvmStatic
  fun assertBackgroundThread() = ApplicationManager.getApplication().assertIsNonDispatchThread()

  @JvmStatic
  fun assertEventDispatchThread() = ApplicationManager.getApplication().assertIsDispatchThread()
}
