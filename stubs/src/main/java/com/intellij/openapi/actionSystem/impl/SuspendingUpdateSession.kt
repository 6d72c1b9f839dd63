// Stand-in for the host IDE platform: an action update session and the values it caches.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation

interface SuspendingUpdateSession {
  /** Visits each cached value with its action and the name of its cache. */
  fun visitCaches(visitor: (action: AnAction, key: String, value: Any?) -> Unit)

  suspend fun presentation(action: AnAction): Presentation
}
