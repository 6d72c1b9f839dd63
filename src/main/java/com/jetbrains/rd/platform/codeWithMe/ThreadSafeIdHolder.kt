package com.jetbrains.rd.platform.codeWithMe

import com.intellij.openapi.components.Service

/** Gives each object of a project a stable number, from any thread. */
@Service(Service.Level.PROJECT)
class ThreadSafeIdHolder {
  private val ids = HashMap<Any, Int>()

  @Synchronized
  fun getId(value: Any): Int = ids.getOrPut(value) { ids.size }
}
