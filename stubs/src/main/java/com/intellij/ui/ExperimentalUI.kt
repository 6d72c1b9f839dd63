// Stand-in for the host IDE platform: whether the new UI is on (registry key `ide.experimental.ui`, default on).
package com.intellij.ui

import com.intellij.openapi.util.registry.Registry

object ExperimentalUI {
  @JvmStatic fun isNewUI(): Boolean = Registry.`is`("ide.experimental.ui", true)
}
