// Stand-in for the host IDE platform: application-wide key/value settings (kept in memory).
package com.intellij.ide.util

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentHashMap

@Service
open class PropertiesComponent {
  /**
   * Values are kept only in memory, unlike the host, which saves them across restarts.
   */
  private val values = ConcurrentHashMap<String, String>()

  fun getValue(name: String): String? = values[name]
  fun getValue(name: String, defaultValue: String): String = values[name] ?: defaultValue
  fun setValue(name: String, value: String?) { if (value == null) values.remove(name) else values[name] = value }

  companion object {
    @JvmStatic fun getInstance(): PropertiesComponent = service()
  }
}
