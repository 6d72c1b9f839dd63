// Stand-in for the host IDE platform: registry keys with the defaults that plugin.xml declares.
package com.intellij.openapi.util.registry

import com.intellij.ide.plugins.PluginDescriptors
import java.util.concurrent.ConcurrentHashMap

class RegistryValue(val key: String) {
  fun asString(): String = Registry.values[key] ?: System.getProperty(key)
    ?: PluginDescriptors.extensions["com.intellij.registryKey"]?.firstOrNull { it["key"] == key }?.get("defaultValue")
    ?: throw java.util.MissingResourceException("Registry key $key is not defined", "Registry", key)

  fun asBoolean(): Boolean = asString().toBoolean()
  fun asInteger(): Int = asString().toInt()

  /** The colour written as "r,g,b" or hex, or [defaultValue] when the value is no colour. */
  fun asColor(defaultValue: java.awt.Color?): java.awt.Color? = runCatching {
    val value = asString().trim()
    val parts = value.split(',').map { it.trim().toInt() }
    if (parts.size == 3) java.awt.Color(parts[0], parts[1], parts[2]) else java.awt.Color.decode(value)
  }.getOrDefault(defaultValue)
  fun asDouble(): Double = asString().toDouble()
  /**
   * The value is only stored in memory here, and no listener is told, unlike the platform, which
   * notifies registry value listeners.
   */
  fun setValue(value: String) { Registry.values[key] = value }
  fun setValue(value: Boolean) = setValue(value.toString())
  fun setValue(value: Int) = setValue(value.toString())
  fun resetToDefault() { Registry.values.remove(key) }
}

object Registry {
  internal val values = ConcurrentHashMap<String, String>()

  @JvmStatic fun get(key: String): RegistryValue = RegistryValue(key)
  @JvmStatic fun `is`(key: String): Boolean = get(key).asBoolean()
  @JvmStatic fun `is`(key: String, defaultValue: Boolean): Boolean = runCatching { get(key).asBoolean() }.getOrDefault(defaultValue)
  @JvmStatic fun intValue(key: String): Int = get(key).asInteger()
  @JvmStatic fun intValue(key: String, defaultValue: Int): Int = runCatching { get(key).asInteger() }.getOrDefault(defaultValue)
  @JvmStatic fun intValue(key: String, defaultValue: Int, minValue: Int, maxValue: Int): Int =
    intValue(key, defaultValue).let { if (it < minValue || it > maxValue) defaultValue else it }
  @JvmStatic fun doubleValue(key: String): Double = get(key).asDouble()
  @JvmStatic fun stringValue(key: String): String = get(key).asString()
}
