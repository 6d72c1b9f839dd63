// Stand-in for the host IDE platform: component tree helpers.
package com.intellij.ui

import java.awt.Component

object ComponentUtil {
  /** The component itself or its nearest parent of the class. */
  @JvmStatic fun <T> getParentOfType(cls: Class<out T>, c: Component?): T? =
    generateSequence(c) { it.parent }.firstOrNull { cls.isInstance(it) }?.let { cls.cast(it) }

  /** The window the component is, or lies in. */
  @JvmStatic fun getWindow(c: Component?): java.awt.Window? = c as? java.awt.Window ?: c?.let { javax.swing.SwingUtilities.getWindowAncestor(it) }
}
