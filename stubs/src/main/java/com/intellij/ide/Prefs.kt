// Stand-in for the host IDE platform: application preferences kept in java.util.prefs.
package com.intellij.ide

import java.util.prefs.Preferences

object Prefs {
  private val node: Preferences get() = Preferences.userRoot().node(System.getProperty("idea.prefs.node", "ide"))

  @JvmStatic fun get(key: String, default: String?): String? = node.get(key, default)
  @JvmStatic fun put(key: String, value: String) = node.put(key, value)
  @JvmStatic fun remove(key: String) = node.remove(key)
}
